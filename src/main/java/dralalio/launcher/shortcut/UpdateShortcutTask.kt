/*
 * Reconciles the shortcuts stored in the database with the ones the shortcut host currently
 * reports, for each package and user in the list. doInBackground loads stored summaries and live
 * shortcuts per key, and syncShortcuts pairs them by shortcut id, then updates, removes or adds
 * rows. Each change to a pinned shortcut is queued on the shared ShortcutChanges instance. That
 * instance is committed once, after every package has been processed.
 */
package dralalio.launcher.shortcut

import dralalio.launcher.core.AppContext
import app.purchase.CacheKey
import common.ErrorReporter
import app.purchase.ItemInfoId
import app.purchase.ShortcutHost
import app.purchase.ShortcutChanges
import common.logError
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * When start is true, the constructor schedules the sync itself, so callers should not also call
 * doInBackground.
 */
class UpdateShortcutTask(
        private val app: AppContext,
        private val shortcutManager: ShortcutHost,
        private val packages: List<CacheKey>,
        private val forceUpdate: Boolean,
        start: Boolean = true,
) {

    private val shortcutDao: ShortcutDao = app.database.shortcutDao()
    private val updateNotifier = ShortcutChanges(app)
    private val entityFactory = ShortcutEntityFactory(app)

    /**
     * This flag makes the task single-use: a second doInBackground call fails the check and throws
     * IllegalStateException.
     */
    private var started = false

    init {
        if (start) {
            app.launch { doInBackground() }
        }
    }

    private fun removeShortcut(shortcut: ShortcutSummary) {
        try {
            val appId = shortcutDao.getIdByPackageShortcutIdAndUser(shortcut.packageName, shortcut.shortcutId,
                    shortcut.userSerial)

            if (appId != null) {
                shortcutDao.deleteById(appId)

                val database = app.database

                database.feedDao().deleteItems(listOf(ItemInfoId(appId, 2)))
                app.database.historyDao().clearItem(appId, 2)

                // Only pinned shortcuts get their feed items deleted and a removal notice queued;
                // unpinned ones are only dropped from the tables above.
                if (shortcut.isPinned) {
                    database
                            .feedDao()
                            .deleteFeedItems(
                                    listOf(ItemInfoId(appId, 2).packedValue),
                                    1)
                    updateNotifier.removeItems(listOf(ItemInfoId(appId, 2)))
                }
            }
        } catch (e: Exception) {
            ErrorReporter.report(e)
        }
    }

    private fun addShortcut(shortcut: Shortcut) {
        try {
            val shortcutEntity = entityFactory.createEntity(shortcut, false)

            shortcutDao.insert(shortcutEntity)

            if (shortcut.isPinned) {
                val id = shortcutDao.getIdByPackageShortcutIdAndUser(
                        shortcutEntity.packageName,
                        shortcutEntity.label, shortcutEntity.createdTime)

                // A missing id throws IllegalStateException, which the catch below logs, so the
                // insert stays without a queued notice.
                checkNotNull(id) { "id is null" }

                shortcutEntity.shortcutId = id

                updateNotifier.add(ShortcutInfo3(app, shortcutEntity))
            }
        } catch (e: Exception) {
            // Each per-shortcut helper catches its own exceptions, so one bad shortcut does not
            // abort the remaining sync.
            e.logError()
        }
    }

    private fun syncShortcuts(oldShortcuts: List<ShortcutSummary>, newShortcuts: MutableList<Shortcut>) {
        for (oldShortcut in oldShortcuts) {
            var index = -1

            // Flag changes are compared for every matching id, but index keeps only the last
            // match, so only that entry is taken out of newShortcuts.
            for ((i, newShortcut) in newShortcuts.withIndex()) {
                if (oldShortcut.shortcutId == newShortcut.id) {
                    if (oldShortcut.isDynamic != newShortcut.isDynamic
                            || oldShortcut.isPinned != newShortcut.isPinned || forceUpdate) {
                        updateShortcut(oldShortcut, newShortcut)
                    }

                    index = i
                }
            }

            // Example: with old [a, b] and new [b, c], b is matched and removed from new, a is
            // deleted, and c is left to be added.
            if (index >= 0) {
                newShortcuts.removeAt(index)
            } else {
                removeShortcut(oldShortcut)
            }
        }

        if (newShortcuts.isNotEmpty()) {
            for (newShortcut in newShortcuts) {
                addShortcut(newShortcut)
            }
        }
    }

    private fun updateShortcut(oldShortcut: ShortcutSummary, newShortcut: Shortcut) {
        try {
            val oldShortcutEntity = this.shortcutDao.getShortcutByKey(
                    oldShortcut.packageName,
                    oldShortcut.shortcutId,
                    oldShortcut.userSerial)
                    ?: throw RuntimeException("oldShortcutEntity is null")

            // The fresh entity goes through copyInto with the stored one before being written, and
            // the fresh entity is what update receives.
            val newShortcutEntity = this.entityFactory.createEntity(newShortcut, false, null)

            this.entityFactory.copyInto(oldShortcutEntity, newShortcutEntity)

            this.shortcutDao.update(newShortcutEntity)

            // Pinned to pinned queues an in-place update if the item model knows the shortcut,
            // unpinned to pinned queues an add, and pinned to unpinned queues a removal.
            if (newShortcut.isPinned) {
                if (oldShortcut.isPinned) {
                    val prevInfo = app.itemModel.findShortcut(newShortcutEntity.shortcutId)

                    if (prevInfo != null) {
                        // The intent flag tells the notifier whether the launch target changed,
                        // not only the label or other fields.
                        val intentUpdated = newShortcutEntity.intentUri != oldShortcutEntity.intentUri
                        updateNotifier.update(ShortcutChanges.ShortcutEntry(prevInfo, newShortcutEntity), intentUpdated)
                    }
                } else {
                    updateNotifier.add(ShortcutInfo3(app, newShortcutEntity))
                }
            } else if (oldShortcut.isPinned) {
                updateNotifier.removeItems(listOf(ItemInfoId(newShortcutEntity.shortcutId, 2)))
            }
        } catch (e: Exception) {
            ErrorReporter.report(e)
        }
    }

    suspend fun doInBackground() {
        check(!started)

        started = true


        withContext(Dispatchers.IO) {
            for (key in packages) {
                // The value from getLastModified serves as the user serial, both for the DAO query
                // and for resolving the user handle.
                val userSets = key.getLastModified()
                val userHandle = app.userInfo.userFor(userSets)
                val oldShortcuts: List<ShortcutSummary>
                try {
                    oldShortcuts = shortcutDao.getSummariesForPackageAndUser(key.getName(), userSets)
                } catch (e: Exception) {
                    e.logError()
                    // If the stored summaries cannot be read, the package is skipped entirely
                    // rather than treated as having no shortcuts.
                    continue
                }
                // Without a user handle the live list is empty, so every stored shortcut of that
                // package is removed.
                val newShortcuts = if (userHandle != null) {
                    ArrayList(shortcutManager.getShortcutsForPackage(key.getName(), userHandle))
                } else {
                    ArrayList<Shortcut>(0)
                }
                syncShortcuts(oldShortcuts, newShortcuts)
            }
        }

        // Commit runs back on the caller's context, after the IO block, so all queued changes go
        // out as one batch.
        updateNotifier.commit()
    }
}
