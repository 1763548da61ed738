/*
 * Adapts a platform ShortcutInfo to the launcher's Shortcut interface, answering most properties
 * by reading the wrapped ShortcutInfo on each access, so later changes to that object show
 * through. Icons come from the ShortcutHost, and the user serial from the Launcher's user info.
 */
package dralalio.launcher.shortcut

import android.content.ComponentName
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.graphics.drawable.Drawable
import app.purchase.ShortcutHost
import dralalio.launcher.core.Launcher

class ItemChooserDialog(
        launcher: Launcher,
        iconLoader: ShortcutHost,
        private val shortcutInfo: ShortcutInfo)
    : Shortcut {
    /**
     * Backs isSelected and starts out false.
     */
    private var selected = false

    private val launcher = launcher
    private val iconLoader = iconLoader

    init {
        val extras = shortcutInfo.extras
    }

    /**
     * A null category set from the platform is turned into an empty set, so callers never see
     * null.
     */
    override val categories: Set<String>
        get() = shortcutInfo.categories ?: emptySet()

    override val isSelected: Boolean
        get() = selected

    override val rank: Int
        get() = shortcutInfo.rank

    /**
     * Maps the shortcut's UserHandle to the serial number that the launcher's user info keeps for
     * that user.
     */
    override val userSerial: Long
        get() = launcher.userInfo.serialNumber(shortcutInfo.userHandle)

    override val disabledMessage: CharSequence?
        get() = shortcutInfo.disabledMessage

    /**
     * The density is passed straight to the ShortcutHost, which chooses and loads the drawable.
     */
    override fun getIcon(density: Int): Drawable? {
        return iconLoader.loadShortcutIcon(shortcutInfo, density)
    }

    override val isDeclaredInManifest: Boolean
        get() = shortcutInfo.isDeclaredInManifest

    override val activity: ComponentName?
        get() = shortcutInfo.activity

    override val shortLabel: CharSequence?
        get() = shortcutInfo.shortLabel

    override val `package`: String?
        get() = shortcutInfo.`package`

    override val isEnabled: Boolean
        get() = shortcutInfo.isEnabled

    override val lastChangedTimestamp: Long
        get() = shortcutInfo.lastChangedTimestamp

    override val isPinned: Boolean
        get() = shortcutInfo.isPinned

    /**
     * Builds a new empty array on every read, without reading shortcutInfo.
     */
    override val intents: Array<Intent>
        get() = arrayOf()

    override val id: String
        get() = shortcutInfo.id

    override val isDynamic: Boolean
        get() = shortcutInfo.isDynamic

    override val longLabel: CharSequence?
        get() = shortcutInfo.longLabel
}
