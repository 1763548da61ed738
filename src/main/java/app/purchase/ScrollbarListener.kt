package app.purchase

import android.app.Activity
import android.content.res.ColorStateList
import com.google.android.material.floatingactionbutton.FloatingActionButton
import common.Wallpaper
import dralalio.launcher.R
import java.lang.ref.WeakReference

/**
 * Keeps the home screen's settings button out of the fast scrollbar's way: the button hides while the
 * scrollbar is dragged ([onVisibilityChanged], from the scrollbar presenter) and takes the wallpaper's colours and the
 * current screen's icon.
 */
class ScrollbarListener {

    private var fab: WeakReference<FloatingActionButton>? = null
    private var image: ImageSource? = null

    /** [fab] of the home [activity] is the button to hide while dragging. */
    fun bindFab(activity: Activity, fab: FloatingActionButton) {
        this.fab = WeakReference(fab)
        setImage(image)
    }

    /** The button shows [image] (the current screen's [ScreenCallback.fabHsi]), or its own icon when null. */
    fun setImage(image: ImageSource?) {
        this.image = image
        val fab = fab?.get() ?: return
        val drawable = image?.drawable
        if (drawable != null) fab.setImageDrawable(drawable) else fab.setImageResource(R.drawable.default_icon)
    }

    fun applyWallpaper(fab: FloatingActionButton, wallpaper: Wallpaper) {
        fab.backgroundTintList = ColorStateList.valueOf(wallpaper.primary())
        fab.imageTintList = ColorStateList.valueOf(wallpaper.secondary())
    }

    /** The scrollbar is being dragged ([dragging]) or let go. */
    fun onVisibilityChanged(dragging: Boolean) {
        val fab = fab?.get() ?: return
        if (dragging) fab.hide() else fab.show()
    }
}
