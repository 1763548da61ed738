/*
 * Animator listener that, on each frame, copies the animator's fraction into the controller's
 * animationProgress, calls animateHandleToTarget(false) and redraws the scrollbar view.
 */
package dralalio.launcher.scrollbar

import android.animation.ValueAnimator

internal class FractionResetListener(
    private val valueAnimator: ValueAnimator,
    private val controller: FastScrollbarController,
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator: ValueAnimator) {
        controller.animationProgress = valueAnimator.animatedFraction
        controller.animateHandleToTarget(false)
        controller.scrollbarView.invalidate()
    }
}
