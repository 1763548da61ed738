package dralalio.launcher.ui

import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity

/** Backgrounds of the list handles that the alphabet onboarding shows at the screen's edges. */
object ContentLazy {
    /**
     * A handle of [color] at the screen's [gravity] edge (LEFT or RIGHT): its corners away from that edge are
     * rounded by [radiusDp].
     */
    fun create(color: Int, radiusDp: Int, gravity: Int): Drawable {
        val r = radiusDp * Resources.getSystem().displayMetrics.density
        val radii = if (gravity == Gravity.LEFT) floatArrayOf(0f, 0f, r, r, r, r, 0f, 0f)
        else floatArrayOf(r, r, 0f, 0f, 0f, 0f, r, r)
        return GradientDrawable().apply {
            setColor(color)
            cornerRadii = radii
        }
    }
}
