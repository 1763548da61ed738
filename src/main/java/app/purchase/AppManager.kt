/*
 * Keeps a notified flag on each registered package entry in step with the database as launcher
 * items change. The constructor subscribes to the item model, which makes onItemsChanged receive
 * additions, widgets and removals. Each matching change starts a coroutine that checks the
 * database on the IO dispatcher before the flag changes. Launch-related calls go straight to the
 * helper.
 */
package app.purchase

import android.graphics.Rect
import android.os.Bundle
import dralalio.launcher.core.AppContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AppManager(val launcher: AppContext, private val helper: ShortcutHost) : ModelListener {

    companion object {
        // Time span in milliseconds to calculate recently used apps
        private const val RECENTLY_USED_MARGIN: Long = 3 * 24 * 3600 * 1000

        // Number of recently used apps to be loaded
        private const val RECENTLY_USED_APP_COUNT: Int = 5
    }

    private val installedListeners: MutableList<AppEntry> = ArrayList()

    init {
        launcher.itemModel.addListener(this)
    }

    fun loadApps() {
        ReloadTask(launcher, helper)
    }

    /**
     * Passes a cutoff of now minus three days and a limit of five to the id query.
     */
    fun getRecentAppIds(): List<Int> =
        launcher.database.databaseAccess().queryIds(
            System.currentTimeMillis() - RECENTLY_USED_MARGIN,
            RECENTLY_USED_APP_COUNT
        )

    /**
     * Runs on Dispatchers.IO so the database lookup stays off the caller's thread.
     */
    suspend fun checkIfAppExists(packageName: String): Boolean = withContext(Dispatchers.IO) {
        launcher.database.databaseAccess().existsByName(packageName)
    }

    override fun onItemsChanged(
        items: List<ScreenItem>,
        widgets: List<ScreenItem>,
        removed: List<ScreenItem>
    ) {
        for (item in CollectionUtils.concat(items, widgets))
            // Only items with dataId 0 are matched against registered package names.
            if (item.dataId == 0)
                for (listener in installedListeners)
                    if (item.userName == listener.packageName)
                        // The flag is set only after the database confirms the package exists.
                        if (!listener.isNotified()) launcher.launch {
                            if (checkIfAppExists(listener.packageName)) listener.setNotified()
                        }

        for (item in removed)
            if (item.dataId == 0)
                for (listener in installedListeners)
                    if (item.userName == listener.packageName)
                        // A notified entry is cleared only when the database no longer has the
                        // package.
                        if (listener.isNotified()) launcher.launch {
                            if (!checkIfAppExists(listener.packageName)) listener.clearNotified()
                        }
    }

    fun onAppLayoutChanged(app: AppTarget, sourceBounds: Rect, opts: Bundle) {
        helper.startAppDetails(app, sourceBounds, opts)
    }

    fun onAppWindowReady(app: AppTarget, sourceBounds: Rect, opts: Bundle) {
        helper.startMainActivity(app, sourceBounds, opts)
    }

    open class AppEntry(val packageName: String) {
        private var notified = false

        open fun setNotified() {
            notified = true
        }

        fun isNotified(): Boolean {
            return notified
        }

        open fun clearNotified() {
            notified = false
        }
    }

    fun addAppInstalledListener(listener: AppEntry) {
        // Duplicates are not filtered, so an entry added twice is checked once for each copy.
        installedListeners.add(listener)
        // check if app has been installed already
        launcher.launch {
            if (checkIfAppExists(listener.packageName)) {
                listener.setNotified()
            }
        }
    }
}
