package dralalio.launcher.util

import android.content.Context
import dralalio.launcher.core.LauncherApplication

/**
 * What the floating button opens (debug builds run the home page's picked tap and swipe actions instead): the
 * launcher options on a long press, the FAB screen (whose rows' sheet opens the action pickers) on a tap, the search
 * on an upward swipe.
 */
object MenuUtil {
    /** The launcher options (settings, wallpaper). */
    fun showHsiMenu(context: Context) {
        LauncherApplication.getOrCreateComponent(context).homeController.showOptions()
    }

    /** The FAB screen. */
    fun showAppMenu(context: Context) {
        LauncherApplication.getOrCreateComponent(context).homeController.showFab()
    }

    /** The search over the FAB screen; true when it opened. */
    fun showSwipeMenu(context: Context): Boolean =
        LauncherApplication.getOrCreateComponent(context).homeController.showFabMenu()
}
