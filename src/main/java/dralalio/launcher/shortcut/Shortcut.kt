package dralalio.launcher.shortcut

import android.content.ComponentName
import android.content.Intent
import android.graphics.drawable.Drawable

/**
 * The launcher's view of a system app shortcut (LauncherApps). [ItemChooserDialog] implements it over an
 * android.content.pm.ShortcutInfo; ShortcutHost returns lists of it.
 */
interface Shortcut {
    val id: String
    val `package`: String?
    val activity: ComponentName?
    val userSerial: Long
    val shortLabel: CharSequence?
    val longLabel: CharSequence?
    val disabledMessage: CharSequence?
    val categories: Set<String>
    val intents: Array<Intent>
    val rank: Int
    val isPinned: Boolean
    val isDynamic: Boolean
    val isEnabled: Boolean
    val isDeclaredInManifest: Boolean
    val isSelected: Boolean
    val lastChangedTimestamp: Long

    fun getIcon(density: Int): Drawable?
}
