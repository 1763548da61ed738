package common

import android.graphics.Rect
import android.view.View
import android.view.WindowInsets
import app.purchase.InitialSpacing
import app.purchase.applyInsetsListener as applySpacingInsetsListener
import app.purchase.awaitAnimationsFinished

/** Which Pro screen a background belongs to. */
enum class PurchaseScreenState {
    LOCKED,
    UNLOCKED
}

/** Calls [block] with the window insets and this view's initial padding and margins (see app.purchase). */
fun View.applyInsetsListener(block: (View, WindowInsets, Rect, Rect) -> Unit) {
    applySpacingInsetsListener { view: View, insets: WindowInsets, padding: InitialSpacing, margins: InitialSpacing ->
        block(view, insets, Rect(padding.left, padding.top, padding.right, padding.bottom),
            Rect(margins.left, margins.top, margins.right, margins.bottom))
    }
}

/** The Pro screen's spring animations: androidx.dynamicanimation's. */
typealias SpringAnimator = androidx.dynamicanimation.animation.SpringAnimation

/** A spring animation of [view]'s [property]. */
fun SpringAnimator(view: View, property: androidx.dynamicanimation.animation.FloatPropertyCompat<View>): SpringAnimator =
    androidx.dynamicanimation.animation.SpringAnimation(view, property)

/** The view properties the older Pro background animates. */
object ViewProperties {
    val ALPHA: androidx.dynamicanimation.animation.DynamicAnimation.ViewProperty =
        androidx.dynamicanimation.animation.DynamicAnimation.ALPHA
    val TRANSLATION_Y: androidx.dynamicanimation.animation.DynamicAnimation.ViewProperty =
        androidx.dynamicanimation.animation.DynamicAnimation.TRANSLATION_Y
}

/** Gives [animator] a spring of [stiffness] that does not bounce. */
fun applyAnimationParams(animator: SpringAnimator, stiffness: Float) {
    animator.spring = androidx.dynamicanimation.animation.SpringForce()
        .setStiffness(stiffness)
        .setDampingRatio(androidx.dynamicanimation.animation.SpringForce.DAMPING_RATIO_NO_BOUNCY)
}

/** Suspends until [animator] has reached its final position. */
suspend fun awaitShown(animator: SpringAnimator) {
    animator.awaitAnimationsFinished()
}

/** The dimension resource [res] in pixels. */
fun android.content.Context.getDimension(res: Int): Float = resources.getDimension(res)

/** Suspends until this view animation ends (see app.purchase). */
suspend fun android.view.ViewPropertyAnimator.awaitAnimationEnd() = app.purchase.awaitAnimationEndOf(this)
