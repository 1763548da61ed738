package app.purchase

import android.content.ComponentName
import android.content.pm.LauncherActivityInfo
import android.os.UserHandle
import dralalio.launcher.core.AppContext
import dralalio.launcher.savesystem.Database
import dralalio.launcher.shortcut.ShortcutEntityFactory
import dralalio.launcher.shortcut.ShortcutQueries
import dralalio.launcher.util.FeatureFlags
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Building an instance starts the whole sync from init. There is no separate start call, and the
 * constructor's lists are read by the background pass that init launches.
 */
class InsertToDbTask(
        private val appContext: AppContext,
        private val launcherApps: ShortcutHost,
        private val userActivities: List<CacheKey>) {

    private val database: Database = appContext.database

    /**
     * Refreshes the shortcuts of one app entry. Each shortcut has its own try, so a failing
     * shortcut is reported and the loop carries on with the next one.
     */
    private fun updateShortcuts(changes: ShortcutChanges, appInfo: AppInfo) {
        // With shortcuts disabled, nothing is read or written and the change set is left as it
        // was.
        if (FeatureFlags.shortcutsDisabled) return

        val shortcuts = ShortcutQueries.getShortcuts(appContext,
                ComponentName(appInfo.className, appInfo.description))
        val shortcutDao = database.shortcutDao()
        if (shortcuts.isEmpty()) return
        val factory = ShortcutEntityFactory(appContext)
        for (shortcut in shortcuts) {
            try {
                val entity = factory.createEntity(shortcut, false)
                // A match on package name, label and user serial counts as an update. No match
                // means a new row.
                val stored = shortcutDao.getShortcutByKey(entity.packageName, entity.label, shortcut.userSerial)
                if (stored != null) {
                    factory.copyInto(stored, entity)
                    shortcutDao.update(entity)

                    val shortcutInfo = appContext.itemModel.findShortcut(stored.shortcutId)
                    if (shortcutInfo != null) {
                        // The stored row's intentUri is read here, after the copy and update, and
                        // compared with the new entity's. The flag is true only when the two URIs
                        // differ.
                        changes.update(ShortcutChanges.ShortcutEntry(shortcutInfo, entity), entity.intentUri != stored.intentUri)
                    }
                } else {
                    // New rows are inserted but not added to changes. Only shortcuts the item
                    // model already knows are reported.
                    shortcutDao.insert(entity)
                }
            } catch (e: Exception) {
                ErrorReporter.report(e)
            }

        }
    }

    /**
     * The database work runs on Dispatchers.IO. commit runs only after doInBackground has
     * returned, so all changes are applied together in the appContext scope.
     */
    init {
        appContext.launch {
            val result = withContext(Dispatchers.IO) {
                doInBackground()
            }
            result.commit()
        }
    }

    /**
     * Works in three passes. First it gathers the current activities and finds stale stored
     * entries. Then it deletes those entries. Last, it inserts or updates an entry for each
     * current activity, along with its shortcuts.
     */
    private suspend fun doInBackground(): ShortcutChanges {
        val access = database.databaseAccess()
        val changes = ShortcutChanges(appContext)

        val removedIds = ArrayList<Int>()
        val activityInfoArrayList = ArrayList<LauncherActivityInfo>()
        for (key in userActivities) {
            // getLastModified serves as the user serial here. If no user matches, the activity
            // list is empty, so every stored entry under that key is marked for removal.
            val handle: UserHandle? = appContext.userManager.getUserForSerialNumber(key.getLastModified())
            val activities: List<LauncherActivityInfo> = if (handle == null)
                emptyList()
            else
                launcherApps.getActivitiesForUser(key.getName(), handle)

            activityInfoArrayList.addAll(activities)

            val activityList = activities.map { ActivityItem(it) }
            // stored entries whose activity no longer exists get removed
            for (appInfo in access.queryByKey(key.getName(), key.getLastModified())) {
                // An entry is stale when no current activity compares equal to it. Its category
                // value is then queued as the id to remove.
                if (!activityList.contains(ActivityItem(appContext, appInfo))) {
                    removedIds.add(appInfo.category)
                }
            }
        }

        if (removedIds.isNotEmpty()) {
            val itemIds = removedIds.map { ItemInfoId(it, 0) }
            // Each of the three deletions has its own try. A failure in one does not stop the
            // others, and removeItems still runs.
            try {
                access.deleteIds(removedIds)
            } catch (e: Exception) {
                ErrorReporter.report(e)
            }

            try {
                database.feedDao().deleteItems(itemIds)
            } catch (e: Exception) {
                ErrorReporter.report(e)
            }
            try {
                val ids = itemIds.map { it.packedValue }
                database.feedDao().deleteFeedItems(ids, 1)
            } catch (e: Exception) {
                ErrorReporter.report(e)
            }
            changes.removeItems(itemIds)
        }

        val shortcutUpdater = AppEntityInitializer(appContext)
        for (info in activityInfoArrayList) {
            try {
                val descriptor = ActivityDescriptor(appContext.userManager, info)
                val pkg = descriptor.packageName
                val cls = descriptor.className
                // A stored match decides between the update branch and the insert branch.
                val item = access.findByKeys(pkg, cls, descriptor.userId)
                val appInfo = shortcutUpdater.updateApp(info, item, false)
                if (item != null) {
                    access.updateEntry(appInfo)
                    val appShortcut = appContext.itemModel.itemAt(appInfo.category)
                    if (appShortcut != null) {
                        // any of the 0x300 flag bits on the stored entry also counts as a change
                        val excludedFlags = item.launches and 0x300
                        // For example, with the same subtitle and launches 0x100, 0x100 and 0x300
                        // gives 0x100. The entry is still reported as changed.
                        val changed = appInfo.subtitle != item.subtitle || excludedFlags != 0
                        changes.update(ShortcutChanges.AppEntry(appShortcut, appInfo), changed)
                    } else {
                        // The entry is in the database but not in the item model, so it is added
                        // as a new shortcut.
                        changes.addAppShortcut(AppShortcut(appContext, AppSummary(appInfo)))
                    }
                } else {
                    access.insertAll(appInfo)
                    // The new id is read back by class name, description and timestamp. A null
                    // throws into the catch below, which skips updateShortcuts for this activity.
                    val integer = access.countByKeys(appInfo.className, appInfo.description, appInfo.timestamp) ?: throw RuntimeException("id was not updated")
                    appInfo.category = integer
                    changes.addAppShortcut(AppShortcut(appContext, AppSummary(appInfo)))
                }
                // Runs only after category holds a database id, on both the update branch and the
                // insert branch.
                updateShortcuts(changes, appInfo)
            } catch (ex: Exception) {
                ErrorReporter.report(ex)
            }
        }

        return changes
    }
}
