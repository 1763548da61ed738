package dralalio.launcher.util

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import androidx.core.widget.ImageViewCompat

/** Small helpers that put icons into image views (the notification reply panel). */
object IconHelper {

    /** Tints the image of [view] with [color]. */
    @JvmStatic
    fun setTint(view: ImageView, color: Int) {
        ImageViewCompat.setImageTintList(view, ColorStateList.valueOf(color))
    }

    /** Shows [icon] in [view] (an ImageView) over [background]. */
    @JvmStatic
    fun bindIcon(view: View, background: Drawable?, icon: Drawable?) {
        view.background = background
        (view as ImageView).setImageDrawable(icon)
    }
}
