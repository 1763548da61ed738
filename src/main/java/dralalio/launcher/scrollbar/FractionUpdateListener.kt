package dralalio.launcher.scrollbar

import android.animation.ValueAnimator

internal class FractionUpdateListener(
    private val valueAnimator: ValueAnimator,
    private val controller: FastScrollbarController,
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator: ValueAnimator) {
        controller.setPendingOffset(valueAnimator.animatedFraction)
        controller.scrollbarView.invalidate()
    }
}
