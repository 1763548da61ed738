package dralalio.launcher.ui

import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import app.purchase.PluginActivity
import dralalio.launcher.core.LauncherHost

/**
 * The home screen's floating button: its tap, long press and upward swipe go to the current screen. [pendingActivity]
 * gives the plugin results that the home controller collects (a Locale/Tasker edit): the home activity hands each
 * one back to the app that started it.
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

    /** The screen's [app.purchase.ScreenCallback.onRemoveClick] (home runs its picked action in debug builds). */
    fun onFabClick(fab: View) = host.homeController.getCurrentScreen().onRemoveClick(fab)

    fun onFabLongPress(fab: View) = host.homeController.getCurrentScreen().onMenuClick(fab)

    /** Returns true when the swipe was used. */
    fun onFabSwipeUp(fab: View): Boolean = host.homeController.getCurrentScreen().onLongClick(fab)
}
