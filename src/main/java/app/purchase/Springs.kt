package app.purchase

import android.content.Context
import android.view.View
import androidx.dynamicanimation.animation.FloatPropertyCompat
import androidx.dynamicanimation.animation.DynamicAnimation
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/** The launcher's spring animations of views: androidx.dynamicanimation's. */
typealias SpringAnimation = androidx.dynamicanimation.animation.SpringAnimation

/** A spring animation of [view]'s [property]. */
fun SpringAnimation(view: View, property: FloatPropertyCompat<View>): SpringAnimation =
    androidx.dynamicanimation.animation.SpringAnimation(view, property)

/** A spring animation of [view]'s [property] towards [finalPosition]. */
fun SpringAnimation(view: View, property: FloatPropertyCompat<View>, finalPosition: Float): SpringAnimation =
    androidx.dynamicanimation.animation.SpringAnimation(view, property, finalPosition)

typealias SpringForce = androidx.dynamicanimation.animation.SpringForce

/** Gives this animation a spring of [stiffness] that does not bounce, resting at 0. */
fun SpringAnimation.configureSpring(stiffness: Float) {
    spring = SpringForce(0f).setStiffness(stiffness).setDampingRatio(SpringForce.DAMPING_RATIO_NO_BOUNCY)
}

/** Springs to the rest position (from the start value set) and suspends until there. */
suspend fun SpringAnimation.awaitShown() {
    start()
    awaitAnimationsFinished()
}

/** Suspends until this animation, if running, ends. */
suspend fun SpringAnimation.awaitAnimationsFinished() {
    if (!isRunning) return
    suspendCancellableCoroutine<Unit> { cont ->
        val listener = object : DynamicAnimation.OnAnimationEndListener {
            override fun onAnimationEnd(animation: DynamicAnimation<*>, canceled: Boolean, value: Float, velocity: Float) {
                removeEndListener(this)
                if (cont.isActive) cont.resume(Unit)
            }
        }
        addEndListener(listener)
        cont.invokeOnCancellation { removeEndListener(listener) }
    }
}

/** The elevation given by the dimension [dimenRes]. */
fun resolveElevation(context: Context, dimenRes: Int): Float = context.resources.getDimension(dimenRes)

/** The display's density (pixels per dp). */
fun density(context: Context): Float = context.resources.displayMetrics.density
