package app.purchase

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Rect
import android.graphics.drawable.Drawable

/**
 * A drawable drawn in the middle of a circle of [backgroundColor], at [scale] of the circle's diameter.
 * When [foregroundColor] is given the drawable is tinted with it (glyphs); without it the drawable keeps
 * its own colours (legacy app icons put on a round badge).
 */
class BadgedDrawable(
    context: Context,
    baseDrawable: Drawable?,
    foregroundColor: Int? = null,
    backgroundColor: Int,
    private val scale: Float = GLYPH_SCALE
) : BaseGlyphDrawable(context, -1, backgroundColor) {

    private val drawable: Drawable? = baseDrawable?.mutate()?.also { d ->
        if (foregroundColor != null) {
            d.setTint(foregroundColor)
        }
    }

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        val half = radius * scale
        drawable?.setBounds(
            (centerX - half).toInt(), (centerY - half).toInt(),
            (centerX + half).toInt(), (centerY + half).toInt()
        )
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        drawable?.draw(canvas)
    }

    override fun setAlpha(alpha: Int) {
        super.setAlpha(alpha)
        drawable?.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        super.setColorFilter(colorFilter)
        drawable?.colorFilter = colorFilter
    }

    companion object {
        /** Share of the badge's diameter a tinted glyph takes. */
        const val GLYPH_SCALE = 0.5f
    }
}
