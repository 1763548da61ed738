package app.purchase

import android.app.Activity
import android.content.res.ColorStateList
import com.google.android.material.floatingactionbutton.FloatingActionButton
import common.Wallpaper
import java.lang.ref.WeakReference

/**
 * Keeps the home screen's settings button out of the fast scrollbar's way: the button hides while the
 * scrollbar is dragged ([onVisibilityChanged], from the scrollbar presenter) and takes the wallpaper's colours.
 */
class ScrollbarListener {

    private var fab: WeakReference<FloatingActionButton>? = null

    /** [fab] of the home [activity] is the button to hide while dragging. */
    fun bindFab(activity: Activity, fab: FloatingActionButton) {
        this.fab = WeakReference(fab)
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
