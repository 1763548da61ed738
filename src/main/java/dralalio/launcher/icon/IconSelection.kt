package dralalio.launcher.icon

import android.graphics.drawable.Drawable

/**
 * The icon chosen for one app or shortcut in the icon pack picker.
 */
sealed interface IconSelection {

    /**
     * Package name of the icon pack the icon comes from, or "~none~" (the picker's entry for no pack).
     */
    val `package`: String
}

/**
 * The icon that the pack [packageName] has for the item.
 */
class AppIcon(val packageName: String) : IconSelection {
    override val `package`: String
        get() = packageName
}

/**
 * The item's own icon, not themed by the global icon pack.
 */
enum class IconSelectionType : IconSelection {
    NONE;

    override val `package`: String
        get() = "~none~"
}

/**
 * An icon picked from a pack's icon list.
 *
 * @param title the chosen icon
 * @param drawable the icon, loaded from the pack
 */
class ItemChooserDialog(val title: IconItem, private val drawable: Drawable) : IconSelection {
    override val `package`: String
        get() = title.pack.packageName

    fun getDrawable(): Drawable = drawable
}
