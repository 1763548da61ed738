package dralalio.launcher.util

import android.app.ActivityOptions
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewPropertyAnimator
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.Interpolator
import android.view.animation.PathInterpolator
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation

/** Launch options for activities started from the launcher, and the small view animations of its screens. */
object ActivityOptionsHelper {

    private const val FADE_DURATION = 300L
    private const val FADE_DELAY = 150L

    /** Options that let the started activity grow out of [view]; null without a view. */
    fun fromView(view: View?): Bundle? {
        if (view == null) return null
        return ActivityOptions.makeClipRevealAnimation(view, 0, 0, view.measuredWidth, view.measuredHeight).toBundle()
    }

    /** Options that let the started activity grow out of [view], as [fromView]. */
    fun makeOptionsBundle(view: View?): Bundle? = fromView(view)

    /** Options for a launch without a source view: the activity fades in. */
    fun defaultOptions(context: Context): Bundle? =
        ActivityOptions.makeCustomAnimation(context, android.R.anim.fade_in, android.R.anim.fade_out).toBundle()

    /** Shows [view] and fades it in from transparent. */
    fun fadeInAnimator(view: View): ViewPropertyAnimator {
        view.alpha = 0f
        view.visibility = View.VISIBLE
        return view.animate().alpha(1f).setDuration(FADE_DURATION).setInterpolator(Interpolators.decelerate())
    }

    /** Fades [view] out; it stays in the layout, only transparent. */
    fun fadeOutAnimator(view: View): ViewPropertyAnimator =
        view.animate().alpha(0f).setDuration(FADE_DURATION).setInterpolator(Interpolators.accelerate())

    /** Like [fadeInAnimator], after a short delay. */
    fun fadeInWithDelay(view: View): ViewPropertyAnimator =
        fadeInAnimator(view).setStartDelay(FADE_DELAY)

    /** Brings [view] back to full opacity from wherever it is now, after a short delay. */
    fun revealWithDelay(view: View): ViewPropertyAnimator {
        view.visibility = View.VISIBLE
        return view.animate().alpha(1f).setDuration(FADE_DURATION).setStartDelay(FADE_DELAY)
            .setInterpolator(Interpolators.decelerate())
    }

    /** Fades the dim overlay [view] of a dismissible dialog out as the dialog goes. */
    fun dismissAnimator(view: View): ViewPropertyAnimator = fadeOutAnimator(view)

    /** Fades the dim overlay [view] of a dismissible dialog in as the dialog opens. */
    fun animateIn(view: View): ViewPropertyAnimator = fadeInAnimator(view)

    /** The curve of an element entering (the resize handles). */
    fun enter(): Interpolator = Interpolators.enterInterpolator()

    /** The curve of an element leaving (the resize handles). */
    fun exit(): Interpolator = Interpolators.exitInterpolator()

    object Interpolators {
        // Material motion curves: entering elements decelerate, leaving elements accelerate.
        private val linearOutSlowIn = PathInterpolator(0f, 0f, 0.2f, 1f)
        private val fastOutLinearIn = PathInterpolator(0.4f, 0f, 1f, 1f)

        fun enterInterpolator(): Interpolator = linearOutSlowIn

        fun exitInterpolator(): Interpolator = fastOutLinearIn

        fun decelerate(): Interpolator = DecelerateInterpolator()

        fun accelerate(): Interpolator = AccelerateInterpolator()

        /** Fast out, slow in: a view settling back into place (ElasticDragDismissFrameLayout). */
        fun getInterpolator(): Interpolator = fastOutSlowIn

        /** The standard curve (fast out, slow in) of views entering or leaving in place (ContextualProfilesDialog). */
        fun standard(): Interpolator = fastOutSlowIn
        private val fastOutSlowIn = PathInterpolator(0.4f, 0f, 0.2f, 1f)

        fun fastOutSlowIn(): Interpolator = fastOutSlowIn

        /** The launch options of an activity started from [view] (it grows out of the view). */
        fun makeOptions(view: View?): Bundle? = ActivityOptionsHelper.fromView(view)

        fun getOptions(view: View?): Bundle? = ActivityOptionsHelper.fromView(view)

        fun defaultOptions(context: Context): Bundle? = ActivityOptionsHelper.defaultOptions(context)

        /** Grows [view] (a sheet set to 0.8 scale and transparent) into place. */
        fun animateShow(view: View) {
            view.animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(250).setInterpolator(fastOutSlowIn)
        }

        /** Shrinks and fades [view] (a sheet) out. */
        fun animateDismiss(view: View) {
            view.animate().scaleX(0.8f).scaleY(0.8f).alpha(0f).setDuration(200).setInterpolator(fastOutLinearIn)
        }

        /**
         * Calls [onEnd] once all [springs] have ended: true when none of them was cancelled (SlideItemAnimator).
         */
        fun awaitShown(onEnd: (Boolean) -> Unit, vararg springs: SpringAnimation) {
            var running = springs.size
            var finished = true
            springs.forEach { spring ->
                spring.addEndListener(object : DynamicAnimation.OnAnimationEndListener {
                    override fun onAnimationEnd(animation: DynamicAnimation<*>?, canceled: Boolean, value: Float, velocity: Float) {
                        animation?.removeEndListener(this)
                        finished = finished && !canceled
                        if (--running == 0) onEnd(finished)
                    }
                })
            }
        }
    }
}
