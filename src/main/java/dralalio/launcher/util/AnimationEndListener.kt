package dralalio.launcher.util

import android.view.animation.Animation

/** An [Animation.AnimationListener] for callers that only react to the end of the animation. */
abstract class AnimationEndListener : Animation.AnimationListener {

    override fun onAnimationStart(animation: Animation) {}

    override fun onAnimationRepeat(animation: Animation) {}
}
