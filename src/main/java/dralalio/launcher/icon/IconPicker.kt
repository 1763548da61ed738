package dralalio.launcher.icon

import android.graphics.drawable.Drawable

/**
 * A screen that shows the icons of an icon pack as a grid ([CustomIcon] rows) and takes the user's pick.
 */
interface IconPicker {

    /** The user picked [iconItem] as the custom icon of the item being edited. */
    fun setCustomIcon(iconItem: IconItem)

    /** Loads the icon with the pack's drawable id [position], ready to be shown in the grid. */
    suspend fun loadDrawable(position: Int): Drawable?

    /** The icon with the pack's drawable id [position] if it is loaded already, else null. */
    fun getCachedDrawable(position: Int): Drawable?
}

/**
 * The screen that lists a pack's icons: an [IconPicker] that also holds the pack's icon groups, the first of
 * which holds every icon of the pack.
 */
interface IconSource : IconPicker {
    val categories: List<IconGroup>
}

/** The name [SelectCustomIconScreen] uses for [IconSource]. */
typealias InflatingDialogBase = IconSource
