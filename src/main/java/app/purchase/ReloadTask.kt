package app.purchase

import dralalio.launcher.core.AppContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Reloads every app: the packages LauncherApps lists now for all users, and those the App table holds, go through
 * [InsertToDbTask] (rows of vanished activities are deleted, the others updated, new ones inserted).
 */
class ReloadTask(private val appContext: AppContext, private val shortcutHost: ShortcutHost) {

    init {
        appContext.launch {
            val packages = withContext(Dispatchers.IO) { collectPackages() }
            InsertToDbTask(appContext, shortcutHost, packages)
        }
    }

    private fun collectPackages(): List<CacheKey> {
        val userManager = appContext.userManager
        val keys = LinkedHashSet<CacheKey>()
        for (info in shortcutHost.getActivities()) {
            keys.add(CacheKey(info.componentName.packageName, userManager.getSerialNumberForUser(info.user)))
        }
        try {
            for (row in appContext.database.databaseAccess().getAllRecords()) {
                keys.add(CacheKey(row.className, row.timestamp))
            }
        } catch (e: Exception) {
            ErrorReporter.report(e)
        }
        return ArrayList(keys)
    }
}
