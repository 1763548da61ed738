package dralalio.launcher.util

import android.animation.Animator
import android.view.View
import android.view.ViewAnimationUtils
import kotlin.math.hypot
import kotlin.math.max

/** Circular reveals of views (the notification reply panel opens from the pressed item). */
object RevealAnimator {

    /**
     * A circular reveal of [view] from ([centerX], [centerY]) in the view's coordinates until the circle covers the
     * whole view (its farthest corner).
     */
    @JvmStatic
    fun createCircularReveal(view: View, centerX: Int, centerY: Int): Animator {
        val dx = max(centerX, view.width - centerX).toDouble()
        val dy = max(centerY, view.height - centerY).toDouble()
        return ViewAnimationUtils.createCircularReveal(view, centerX, centerY, 0f, hypot(dx, dy).toFloat())
    }
}
