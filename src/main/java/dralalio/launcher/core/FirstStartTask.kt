/*
 * Runs the launcher's first-start setup as soon as the object is constructed. The init block
 * records the update and first-start times, then launches a coroutine on the host. That coroutine
 * builds app entries from every user's activities on the IO dispatcher, clears the feed, widget,
 * shortcut and history tables, and replaces the stored apps. After the item model is reloaded, the
 * coroutine updates the lock-screen setting and the home screen, then passes the sorted items to
 * the onboarding sink.
 */
package dralalio.launcher.core

import app.purchase.AppEntityInitializer
import app.purchase.AppInfo
import common.ComponentLoader
import common.ErrorReporter
import app.purchase.OnboardingViewModel
import common.ScreenItem
import common.getActivitiesForUsers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FirstStartTask(
    private val scope: LauncherHost,
    private val resultSink: OnboardingViewModel
) {
    /**
     * Declared above the init block so it is already set when the coroutine hands it to the sink.
     */
    private val helper = SystemStateStore(scope)

    init {
        SystemStateStore.saveUpdateTime(scope)
        scope.updateChecker.setFirstStartTime(System.currentTimeMillis())

        scope.launch {
            val list = withContext(Dispatchers.IO) { loadAndSaveApps() }

            // These run only after the IO work has returned, so they see the rewritten database.
            scope.lockScreenManager.determineUseWorkaroundAutomatically()
            scope.homeController.refresh()
            resultSink.onItemsLoaded(list, helper)
        }
    }

    private fun loadAndSaveApps(): List<ScreenItem> {
        val database = scope.database
        val appsDao = database.databaseAccess()

        val entities = ComponentLoader.loadComponents(scope)
        val activityList = getActivitiesForUsers(scope.activeUsers)
        // Grows only when createEntity returns an entry, so stored layers stay consecutive:
        // activities A, B (null), C get layers 1 and 2.
        var layer = 1
        val appsList = ArrayList<AppInfo>(activityList.size)

        // Build the facade once, outside the per-activity loop.
        val appEntityInitializer = AppEntityInitializer(scope, entities)

        activityList.forEach { info ->
            try {
                appEntityInitializer
                    .createEntity(info, layer, true)
                    ?.let {
                        appsList.add(it)
                        layer++
                    }
            } catch (e: Exception) {
                // A failing activity is reported and skipped, and the loop goes on.
                ErrorReporter.report(e)
            }
        }

        // Each table is cleared in its own try, so one failure does not stop the others.
        try {
            database.feedDao().deleteAllFeed()
        } catch (e: Exception) {
            ErrorReporter.report(e)
        }

        try {
            database.widgetDao().deleteAll()
        } catch (e: Exception) {
            ErrorReporter.report(e)
        }

        try {
            database.shortcutDao().deleteAll()

        } catch (e: Exception) {
            ErrorReporter.report(e)
        }

        // A throw here skips the remaining steps of this block, including replaceEntries.
        try {
            database.historyDao().deleteAll()
            appsDao.clear()
            appsDao.replaceEntries(appsList)
        } catch (e: Exception) {
            ErrorReporter.report(e)
        }

        // The item model is reloaded through the database rather than from appsList.
        scope.itemModel.loadFrom(DatabaseHolder(scope.database))
        scope.itemModel.invalidateSorted()

        return scope.itemModel.getSortedItems()
    }
}
