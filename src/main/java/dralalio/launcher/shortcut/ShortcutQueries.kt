package dralalio.launcher.shortcut

import android.content.ComponentName
import dralalio.launcher.core.AppContext

/** Queries of the system shortcuts (LauncherApps) that the launcher stores. */
object ShortcutQueries {

    /** The dynamic, pinned and manifest shortcuts of [activity], for every profile of the device. */
    fun getShortcuts(launcher: AppContext, activity: ComponentName): List<Shortcut> {
        val host = launcher.shortcutHost
        if (!host.hasHostPermission()) return emptyList()
        return launcher.userInfo.allUsers().flatMap { user ->
            host.getShortcutsForPackage(activity.packageName, user).filter { it.activity == activity }
        }
    }
}
