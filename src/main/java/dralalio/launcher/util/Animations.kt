package dralalio.launcher.util

import android.view.View
import android.view.ViewPropertyAnimator

object Animations {
    /** Fades [view] in to full opacity over the medium animation time; callers await it with awaitAnimationEnd(). */
    fun fadeIn(view: View): ViewPropertyAnimator =
        view.animate().alpha(1f)
            .setDuration(view.resources.getInteger(android.R.integer.config_mediumAnimTime).toLong())
}
