package app.purchase

import dralalio.launcher.core.LauncherHost
import dralalio.launcher.ui.HomeActivity
import dralalio.launcher.widget.WidgetWorkspaceItem

/** Moves the home list to the home widget (the widget in the home dock): scrolls to its row, if the list shows one. */
class MoveHomeAction : (LauncherHost) -> Unit {
    override fun invoke(host: LauncherHost) {
        val widget = host.itemCollection.current.item ?: return
        val position = host.homeController.getAdapter().getItems()
            .indexOfFirst { it is WidgetWorkspaceItem && it.getItemInfo() == widget }
        if (position >= 0) {
            (host.activity as? HomeActivity)?.getScrollController()?.scrollToPosition(position)
        }
    }
}
