package app.purchase

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import kotlin.math.min

/**
 * A round icon: a filled circle of [backgroundColor] with a glyph that subclasses draw on top of it.
 * The icon renderer treats it like an adaptive icon (it gets the icon shadow).
 * [size] is the intrinsic width and height in pixels, or -1 to take the bounds it is given.
 */
abstract class BaseGlyphDrawable(
    protected val context: Context,
    private val size: Int,
    backgroundColor: Int = Color.TRANSPARENT
) : android.graphics.drawable.Drawable() {

    protected val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    var backgroundColor: Int = backgroundColor
        set(value) {
            field = value
            invalidateSelf()
        }

    protected var centerX: Float = 0f
        private set
    protected var centerY: Float = 0f
        private set
    protected var radius: Float = 0f
        private set

    /** Alpha set on the drawable (0..255), applied on top of each colour's own alpha. */
    protected var drawAlpha: Int = 255
        private set
    protected var drawColorFilter: ColorFilter? = null
        private set

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        centerX = bounds.exactCenterX()
        centerY = bounds.exactCenterY()
        radius = min(bounds.width(), bounds.height()) / 2f
    }

    override fun draw(canvas: Canvas) {
        if (Color.alpha(backgroundColor) == 0) return
        applyPaintState(backgroundPaint, backgroundColor)
        canvas.drawCircle(centerX, centerY, radius, backgroundPaint)
    }

    /** Sets [color] on [paint], with the drawable's alpha and colour filter. */
    protected fun applyPaintState(paint: Paint, color: Int) {
        paint.color = color
        paint.alpha = Color.alpha(color) * drawAlpha / 255
        paint.colorFilter = drawColorFilter
    }

    override fun getIntrinsicWidth(): Int = size

    override fun getIntrinsicHeight(): Int = size

    override fun setAlpha(alpha: Int) {
        drawAlpha = alpha
        invalidateSelf()
    }

    override fun getAlpha(): Int = drawAlpha

    override fun setColorFilter(colorFilter: ColorFilter?) {
        drawColorFilter = colorFilter
        invalidateSelf()
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
