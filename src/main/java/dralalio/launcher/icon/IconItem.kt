package dralalio.launcher.icon

import dralalio.launcher.util.TextFormatter
import java.util.Locale

/**
 * One icon of an icon pack's drawable list (drawable.xml).
 *
 * @param pack the pack the icon belongs to
 * @param resourceId the icon's drawable id in the pack's resources
 */
class IconItem(val pack: IconPackData, val resourceId: Int) {

    /**
     * The icon's resource entry name in the pack, e.g. "google_maps". It is stored as the resource name of a
     * custom icon and formatted into the label shown under the icon.
     */
    val description: String by lazy { pack.resources.getResourceEntryName(resourceId) }

    /** The label under the icon in lower case, which searches match against. */
    val name: String by lazy { TextFormatter.format(description, false).toString().lowercase(Locale.getDefault()) }
}
