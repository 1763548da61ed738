package dralalio.launcher.widget

import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat

/** Plays [icon] in [imageView] again each time it ends, while the view is shown. */
class ImageAnimationListener(
    private val imageView: ImageView,
    private val icon: AnimatedVectorDrawableCompat
) : Animatable2Compat.AnimationCallback() {
    override fun onAnimationEnd(drawable: Drawable?) {
        if (imageView.isAttachedToWindow) imageView.post { icon.start() }
    }
}
