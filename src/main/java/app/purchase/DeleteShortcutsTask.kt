/*
 * Deletes the stored launcher items for each given key and sends one change request for all of
 * them. Construction starts a coroutine on the context. That coroutine runs collectDeletions on
 * the IO dispatcher, then commits the returned ShortcutChanges. For each key, the name and
 * last-modified value are looked up in three tables, and the matching ids are gathered into one
 * list. The rows of the first two tables are deleted. Each lookup has its own error reporting, so
 * one failing table does not stop the others or the later keys.
 */
package app.purchase

import dralalio.launcher.core.AppContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Deletes the launcher items stored for the given apps. The database work runs on a
 * background dispatcher, the resulting request is executed afterwards.
 */
class DeleteShortcutsTask(
    private val context: AppContext,
    private val infoList: List<CacheKey>,
) {
    /**
     * There is no separate start call: creating the object launches the work in the context's
     * coroutine scope.
     */
    init {
        context.launch {
            // All queries and deletes happen on Dispatchers.IO. The commit runs only after
            // withContext returns, back on the context's dispatcher.
            val deleteRequest = withContext(Dispatchers.IO) {
                collectDeletions()
            }

            deleteRequest.commit()
        }
    }

    private fun collectDeletions(): ShortcutChanges {
        val items = ArrayList<ItemInfoId>()
        // The request is only filled once the loop has finished, with every id collected across
        // all keys.
        val deleteRequest = ShortcutChanges(context)
        val db = context.database

        infoList.forEach {
            val name = it.getName()
            val modTime = it.getLastModified()

            try {
                val dba = db.databaseAccess()
                // A null result and an empty list both skip the block, so no delete call is ever
                // made with no ids.
                val deletedIds = dba.getIdsForKey(name, modTime)?.takeIf { ids -> ids.isNotEmpty() }

                if (deletedIds != null) {
                    // Ids from this table are tagged 0, shortcut ids are tagged 2 and widget ids
                    // 1, so items records which table each id came from.
                    val ids2 = deletedIds.map { id -> ItemInfoId(id, 0) }
                    items.addAll(ids2)
                    dba.deleteRows(deletedIds)
                    db.feedDao().deleteFeedItems(ids2.map { id -> id.packedValue }, 1)
                }
            } catch (e: Exception) {
                ErrorReporter.report(e)
            }

            try {
                val shortcutDao = db.shortcutDao()
                val deletedIds = shortcutDao.getIdsByPackageAndUser(name, modTime).takeIf { ids -> ids.isNotEmpty() }

                if (deletedIds != null) {
                    deletedIds.mapTo(items) { id -> ItemInfoId(id, 2) }
                    shortcutDao.deleteByIdArray(deletedIds)
                }
            } catch (e: Exception) {
                ErrorReporter.report(e)
            }

            // Widget ids are only collected here, their rows are not deleted by this dao.
            try {
                val deletedIds = db.widgetDao().findIdsByPackageAndUser(name, modTime).takeIf { ids -> ids.isNotEmpty() }

                if (deletedIds != null) {
                    deletedIds.mapTo(items) { id -> ItemInfoId(id, 1) }
                }
            } catch (e: Exception) {
                ErrorReporter.report(e)
            }
        }

        // This runs once, after the loop, over every collected id, widget ids included.
        try {
            db.feedDao().deleteItems(items)
        } catch (e: Exception) {
            ErrorReporter.report(e)
        }

        // The request gets the full list even if the feed deletion above failed and was only
        // reported.
        deleteRequest.removeItems(items)
        return deleteRequest
    }
}
