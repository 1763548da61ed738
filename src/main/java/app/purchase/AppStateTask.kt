package app.purchase

import dralalio.launcher.core.AppContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Marks the App rows of the given packages with [flag] and takes their items off the home model, keeping the
 * rows (label, icon, usage) for when the package comes back: [InsertToDbTask] rebuilds the flags then.
 * Rows with one of the 0x300 bits count as not installed (see the App queries); rows that already carry [flag] are
 * taken off too (the details sheet's "remove from the list" hides an uninstalled app that way).
 */
abstract class AppStateTask(
    private val appContext: AppContext,
    private val packages: List<CacheKey>,
    private val flag: Int
) {
    init {
        appContext.launch {
            val changes = withContext(Dispatchers.IO) { markApps() }
            changes.commit()
        }
    }

    private fun markApps(): ShortcutChanges {
        val changes = ShortcutChanges(appContext)
        val access = appContext.database.databaseAccess()
        val marked = ArrayList<AppInfo>()
        for (key in packages) {
            try {
                access.queryByKey(key.getName(), key.getLastModified())
                    .forEach {
                        it.launches = it.launches or flag
                        marked.add(it)
                    }
            } catch (e: Exception) {
                ErrorReporter.report(e)
            }
        }
        if (marked.isEmpty()) return changes
        try {
            access.updateEntries(marked)
            changes.removeItems(marked.map { ItemInfoId(it.category, 0) })
        } catch (e: Exception) {
            ErrorReporter.report(e)
        }
        return changes
    }
}
