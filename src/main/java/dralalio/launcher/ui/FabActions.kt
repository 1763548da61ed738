package dralalio.launcher.ui

import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import app.purchase.PluginActivity
import dralalio.launcher.core.LauncherHost

/**
 * What the home screen's floating button does: a tap opens the FAB screen, a long press the launcher options and an
 * upward swipe the search over the FAB screen. [pendingActivity] gives the plugin results that the home controller
 * collects (a Locale/Tasker edit): the home activity hands each one back to the app that started it.
 */
class FabActions(private val host: LauncherHost) {

    private val pending: LiveData<PluginActivity> by lazy {
        MediatorLiveData<PluginActivity>().apply {
            var delivered: PluginActivity? = null
            addSource(host.homeController.getListeners()) { results ->
                val latest = results.lastOrNull()
                if (latest != null && latest !== delivered) {
                    delivered = latest
                    value = latest
                }
            }
        }
    }

    fun pendingActivity(): LiveData<PluginActivity> = pending

    fun onFabClick(fab: View) {
        host.homeController.showFab()
    }

    fun onFabLongPress(fab: View) {
        host.homeController.showOptions()
    }

    /** Returns true when the search over the FAB screen was opened. */
    fun onFabSwipeUp(fab: View): Boolean = host.homeController.showFabMenu()
}
