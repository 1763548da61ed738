package dralalio.launcher.util

import android.content.Context
import app.purchase.ScrollActionType
import dralalio.launcher.core.LauncherApplication

/**
 * The menus of the home page's buttons: the launcher settings, and the pickers of what a tap and a swipe on the
 * floating button run (debug builds run those actions instead).
 */
object MenuUtil {
    /** The home page's menu: the launcher settings. */
    fun showHsiMenu(context: Context) {
        LauncherApplication.getOrCreateComponent(context).getScrollActions().dispatch(ScrollActionType.LAUNCH_SETTINGS)
    }

    /** The picker of the floating button's tap action. */
    fun showAppMenu(context: Context) {
        LauncherApplication.getOrCreateComponent(context).homeController.onKeyChanged("dralalio.launcher.key.FAB_TAP_ACTION")
    }

    /** The picker of the floating button's swipe action. */
    fun showSwipeMenu(context: Context) {
        LauncherApplication.getOrCreateComponent(context).homeController.onKeyChanged("dralalio.launcher.key.FAB_SWIPE_ACTION")
    }
}
