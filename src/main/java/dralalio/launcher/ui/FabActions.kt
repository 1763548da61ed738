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

    /** The results handed on already: each goes to one activity, never again to a later one. */
    private val delivered = HashSet<PluginActivity>()

    /** A new result, for the activity that asks (each its own, so none gets a result from before it). */
    fun pendingActivity(): LiveData<PluginActivity> = MediatorLiveData<PluginActivity>().apply {
        addSource(host.homeController.getListeners()) { results ->
            val latest = results.lastOrNull()
            if (latest != null && delivered.add(latest)) {
                value = latest
            }
        }
    }

    /** A tap runs the action the user picked for it (FabActionSetting), else opens the FAB screen. */
    fun onFabClick(fab: View) {
        val action = host.homeController.getFabScreen().getTapAction()
        if (action != null) action.open(host, fab, null, null) else host.homeController.showFab()
    }

    fun onFabLongPress(fab: View) {
        host.homeController.showOptions()
    }

    /** Returns true when the search over the FAB screen was opened. */
    fun onFabSwipeUp(fab: View): Boolean {
        // the action the user picked for a swipe (FabActionSetting), else the search
        if (!host.preferences.contains("dralalio.launcher.key.FAB_SWIPE_ACTION")) return host.homeController.showFabMenu()
        host.homeController.getFabScreen().getSwipeAction()?.open(host, fab, null, null)
        return true
    }
}
