package app.purchase

import dralalio.launcher.core.LauncherHost
import dralalio.launcher.ui.HomeActivity

/**
 * Moves the home list to the home widget: when the home dock holds a widget, scrolls to the list's host-widget row
 * (view type 18, which HomeAdapter binds to an ItemHostWidget), if the list shows one.
 */
class MoveHomeAction : (LauncherHost) -> Unit {
    override fun invoke(host: LauncherHost) {
        if (host.itemCollection.current.item == null) return
        val position = host.homeController.getAdapter().getItems().indexOfFirst { it.viewType() == 18 }
        if (position >= 0) {
            (host.activity as? HomeActivity)?.getScrollController()?.scrollToPosition(position)
        }
    }
}
