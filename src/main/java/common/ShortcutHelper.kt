package common

import android.view.ViewGroup
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.ui.HomeActivity

/** Gives the dialogs that open over the home screen ([host]'s) the views of the [activity] they attach to. */
class ShortcutHelper(private val host: LauncherHost, private val activity: HomeActivity) {

    fun getRootView(): ViewGroup = activity.contentRootView
}
