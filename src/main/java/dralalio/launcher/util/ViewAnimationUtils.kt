package dralalio.launcher.util

import android.view.View
import android.view.ViewPropertyAnimator
import android.view.animation.AnticipateInterpolator
import android.view.animation.Interpolator
import android.view.animation.OvershootInterpolator

/** The fades and zooms of the onboarding overlays (AlphabetOnboardingDialog). */
object ViewAnimationUtils {
    /** A view growing in overshoots a little, then settles. */
    val zoomInInterpolator: Interpolator = OvershootInterpolator()

    /** A view shrinking away pulls back a little first. */
    val zoomOutInterpolator: Interpolator = AnticipateInterpolator()

    /** Shows [view] and fades it in from transparent. */
    fun fadeInAnimator(view: View): ViewPropertyAnimator = ActivityOptionsHelper.fadeInAnimator(view)

    /** Fades [view] out to transparent. */
    fun fadeOutAnimator(view: View): ViewPropertyAnimator = ActivityOptionsHelper.fadeOutAnimator(view)
}
