package app.purchase

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.ViewPropertyAnimator
import com.airbnb.lottie.LottieAnimationView
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/** Suspends until this view animation ends or is cancelled (cancelling the coroutine cancels the animation). */
suspend fun ViewPropertyAnimator.awaitAnimationEnd() = suspendCancellableCoroutine<Unit> { cont ->
    cont.invokeOnCancellation { cancel() }
    setListener(object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            setListener(null)
            if (cont.isActive) cont.resume(Unit)
        }
    })
}

/** Suspends until the running Lottie animation ends or is cancelled. */
suspend fun LottieAnimationView.awaitAnimatorEnd() = suspendCancellableCoroutine<Unit> { cont ->
    val listener = object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            removeAnimatorListener(this)
            if (cont.isActive) cont.resume(Unit)
        }
    }
    cont.invokeOnCancellation { removeAnimatorListener(listener) }
    if (!isAnimating) {
        cont.resume(Unit)
    } else {
        addAnimatorListener(listener)
    }
}

/** [awaitAnimationEnd] of [animator], for callers that import another function of that name. */
suspend fun awaitAnimationEndOf(animator: ViewPropertyAnimator) = animator.awaitAnimationEnd()


/** [awaitAnimationEnd] of [animator], as the dialogs call it. */
@JvmName("awaitAnimationEndOfAnimator")
suspend fun awaitAnimationEnd(animator: ViewPropertyAnimator) = animator.awaitAnimationEnd()
