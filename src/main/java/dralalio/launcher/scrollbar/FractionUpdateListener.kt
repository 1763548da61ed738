/*
 * Animator listener that, on each frame, stores the captured animator's fraction as the
 * controller's pendingOffset and redraws the scrollbar view.
 */
package dralalio.launcher.scrollbar

import android.animation.ValueAnimator

internal class FractionUpdateListener(
    private val valueAnimator: ValueAnimator,
    private val controller: FastScrollbarController,
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator: ValueAnimator) {
        controller.pendingOffset = valueAnimator.animatedFraction
        controller.scrollbarView.invalidate()
    }
}
