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
    init {
        context.launch {
            val deleteRequest = withContext(Dispatchers.IO) {
                collectDeletions()
            }

            deleteRequest.execute()
        }
    }

    private fun collectDeletions(): DeletionRequest {
        val items = ArrayList<ItemInfoId>()
        val deleteRequest = DeletionRequest(context)
        val db = context.getDatabase()

        infoList.forEach {
            val name = it.name
            val modTime = it.lastModified

            try {
                val dba = db.getDatabaseAccess()
                val deletedIds = dba.getIdsForKey(name, modTime).takeIf { ids -> ids.isNotEmpty() }

                if (deletedIds != null) {
                    val ids2 = deletedIds.map { id -> ItemInfoId(id, 0) }
                    items.addAll(ids2)
                    dba.deleteRows(deletedIds)
                    db.getFeedDao().deleteFeedIds(ids2.map { id -> id.packedValue() }, 1)
                }
            } catch (e: Exception) {
                ErrorReporter.report(e)
            }

            try {
                val shortcutDao = db.getShortcutDao()
                val deletedIds = shortcutDao.findIds(name, modTime).takeIf { ids -> ids.isNotEmpty() }

                if (deletedIds != null) {
                    deletedIds.mapTo(items) { id -> ItemInfoId(id, 2) }
                    shortcutDao.deleteByIds(deletedIds)
                }
            } catch (e: Exception) {
                ErrorReporter.report(e)
            }

            // Widget ids are only collected here, their rows are not deleted by this dao.
            try {
                val deletedIds = db.getWidgetDao().findIds(name, modTime).takeIf { ids -> ids.isNotEmpty() }

                if (deletedIds != null) {
                    deletedIds.mapTo(items) { id -> ItemInfoId(id, 1) }
                }
            } catch (e: Exception) {
                ErrorReporter.report(e)
            }
        }

        try {
            db.getItemInfoDao().deleteItems(items)
        } catch (e: Exception) {
            ErrorReporter.report(e)
        }

        deleteRequest.setItems(items)
        return deleteRequest
    }
}
