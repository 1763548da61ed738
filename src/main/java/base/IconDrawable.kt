package base

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.graphics.drawable.DrawableWrapper

/** An icon (the weather symbol of the at-a-glance line) that takes the theme of where it is shown, drawn at a scale of its bounds. */
class IconDrawable(drawable: Drawable) : DrawableWrapper(drawable) {
    private var scale = 1f

    /** Resolves the drawable's theme attributes against [context]'s theme. */
    fun applyTheme(context: Context) {
        if (canApplyTheme()) applyTheme(context.theme)
    }

    fun setScale(scale: Float) {
        this.scale = scale
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        val saved = canvas.save()
        canvas.scale(scale, scale, bounds.exactCenterX(), bounds.exactCenterY())
        super.draw(canvas)
        canvas.restoreToCount(saved)
    }
}
