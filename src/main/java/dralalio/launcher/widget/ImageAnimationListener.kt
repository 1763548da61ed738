package dralalio.launcher.widget

import android.graphics.drawable.Animatable
import android.graphics.drawable.Animatable2
import android.graphics.drawable.Drawable
import android.widget.ImageView

/** Plays [icon] again a moment after it ends, as long as [imageView] shows it in a window. */
internal class ImageAnimationListener(private val imageView: ImageView, private val icon: Drawable) :
    Animatable2.AnimationCallback() {

    override fun onAnimationEnd(drawable: Drawable?) {
        if (imageView.isAttachedToWindow && imageView.drawable === icon) {
            imageView.postDelayed({ icon.start() }, REPEAT_DELAY)
        }
    }

    private companion object {
        const val REPEAT_DELAY = 1500L
    }
}

/** Tells [callback] when this icon's animation starts and ends (an icon that doesn't animate never tells). */
internal fun Drawable.addCallback(callback: Animatable2.AnimationCallback) {
    (this as? Animatable2)?.registerAnimationCallback(callback)
}

/** Plays this icon's animation; an icon that doesn't animate stays as it is. */
internal fun Drawable.start() {
    (this as? Animatable)?.start()
}
