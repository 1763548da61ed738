package app.purchase

import android.content.pm.LauncherActivityInfo
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.core.SystemStateStore
import dralalio.launcher.shortcut.UpdateShortcutTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Reloads stored item properties (icons, labels, flags) from the installed activities, e.g. after an icon pack,
 * icon shape or locale change, and puts the new state into the item model. Started at once unless [start] is false
 * (then the caller runs [doInBackground] or [execute]).
 */
class ReinitItemInfoTask(
    private val host: LauncherHost,
    private val type: ReinitializationType,
    start: Boolean = true
) {

    enum class ReinitializationType(val shortcuts: Boolean) {
        /** icons of apps and shortcuts */
        ALL_ICONS(true),
        /** labels of apps and shortcuts */
        ALL_LABELS(true),
        /** the app flag bits (system, external, suspended, work profile) */
        APP_FLAGS(false),
        /** every property of the apps, as on a fresh load */
        APP_ALL_PROPERTIES(false),
        APP_ICONS(false),
        /** app icons, less the launcher's own */
        APP_ICONS_WITHOUT_LAUNCHER_ICON(false)
    }

    private var started = false

    init {
        if (start) {
            host.launch { doInBackground() }
        }
    }

    suspend fun execute() = doInBackground()

    suspend fun doInBackground() {
        check(!started)
        started = true

        val changes = withContext(Dispatchers.IO) {
            val changes = ShortcutChanges(host)
            reinitApps(changes)
            if (type.shortcuts) {
                reinitShortcuts()
            }
            changes
        }
        changes.commit()

        if (type == ReinitializationType.ALL_LABELS) {
            // the labels now match the system state (locale, ...) they were loaded under
            SystemStateStore(host).saveState()
        }
    }

    private suspend fun reinitApps(changes: ShortcutChanges) {
        val access = host.database.databaseAccess()
        val initializer = AppEntityInitializer(host)
        val rows = try {
            access.getAllRecords()
        } catch (e: Exception) {
            ErrorReporter.report(e)
            return
        }
        val updatedRows = ArrayList<AppInfo>(rows.size)
        for (row in rows) {
            if (type == ReinitializationType.APP_ICONS_WITHOUT_LAUNCHER_ICON && row.className == host.launcherPackageName) {
                continue
            }
            try {
                val info = findActivity(row) ?: continue
                val oldLabel = row.subtitle
                val newRow = when (type) {
                    ReinitializationType.ALL_ICONS,
                    ReinitializationType.APP_ICONS,
                    ReinitializationType.APP_ICONS_WITHOUT_LAUNCHER_ICON -> row.also { initializer.updateIcon(info, it) }
                    ReinitializationType.ALL_LABELS -> row.also { initializer.updateLabel(info, it) }
                    ReinitializationType.APP_FLAGS -> row.also { initializer.updateFlags(info, it) }
                    ReinitializationType.APP_ALL_PROPERTIES -> initializer.updateApp(info, row, false)
                }
                updatedRows.add(newRow)
                val appShortcut = host.itemModel.itemAt(newRow.category)
                if (appShortcut != null) {
                    changes.update(ShortcutChanges.AppEntry(appShortcut, newRow), newRow.subtitle != oldLabel)
                }
            } catch (e: Exception) {
                ErrorReporter.report(e)
            }
        }
        try {
            access.updateEntries(updatedRows)
        } catch (e: Exception) {
            ErrorReporter.report(e)
        }
    }

    /** The installed activity of a stored row (package in `className`, class in `description`, user serial in `timestamp`). */
    private fun findActivity(row: AppInfo): LauncherActivityInfo? {
        val user = host.userManager.getUserForSerialNumber(row.timestamp) ?: return null
        return host.shortcutHost.getActivitiesForUser(row.className, user)
            .firstOrNull { it.componentName.className == row.description }
    }

    /** Shortcut rows are rebuilt (label and icon) from LauncherApps, for each installed package. */
    private suspend fun reinitShortcuts() {
        val packages = try {
            host.database.databaseAccess().getAllItems().map { CacheKey(it.packageName, it.user) }.distinct()
        } catch (e: Exception) {
            ErrorReporter.report(e)
            return
        }
        UpdateShortcutTask(host, host.shortcutHost, packages, true, false).doInBackground()
    }
}
