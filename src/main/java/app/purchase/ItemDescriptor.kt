package app.purchase

import android.graphics.drawable.Drawable

/**
 * What a list row needs to show an item: its title and its icon, which may still have to be loaded.
 */
interface ItemDescriptor {
    val icon: Drawable?
    val isLoaded: Boolean
    val charSequenceTitle: CharSequence
    val isPersistable: Boolean

    /** Loads the icon; may block, so callers run it off the main thread. */
    fun loadIcon(): Drawable?
}
