/*
 * Draws a wrapped Drawable centered and scaled inside this one's bounds, on top of what
 * WrappedDrawableBase draws. The init block copies tint, visibility, state and level to the inner
 * drawable, and each bounds change recomputes its square.
 */
package app.purchase

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable

class InsetScaledDrawable(
    private val drawable: Drawable,
    color: Int,
    alpha: Int,
    private val scale: Float
) : WrappedDrawableBase(alpha) {

    private fun updateBounds(bounds: Rect) {
        val cx = bounds.exactCenterX()
        val cy = bounds.exactCenterY()
        // Half the square's side comes from the width alone: width 100 and scale 0.6 give half 30,
        // so a 60-pixel square around the center.
        val half = scale * 0.5f * bounds.width()
        drawable.setBounds(
            (cx - half).toInt(), (cy - half).toInt(),
            (cx + half).toInt(), (cy + half).toInt()
        )
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        drawable.draw(canvas)
    }

    override fun getIntrinsicHeight(): Int = drawable.intrinsicHeight

    override fun getIntrinsicWidth(): Int = drawable.intrinsicWidth

    override fun getMinimumHeight(): Int = drawable.minimumHeight

    override fun getMinimumWidth(): Int = drawable.minimumWidth

    override fun onBoundsChange(bounds: Rect?) {
        super.onBoundsChange(bounds)
        if (bounds != null) {
            updateBounds(bounds)
        }
    }

    init {
        drawable.setTint(color)
        drawable.setVisible(isVisible, true)
        drawable.setState(state)
        drawable.setLevel(level)
        invalidateSelf()
    }
}
