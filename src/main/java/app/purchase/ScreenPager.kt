package app.purchase

import dralalio.launcher.core.LauncherHost
import dralalio.launcher.ui.HomeActivity

/** The home list as a screen sees it: which screen it shows, scrolling to a row and binding the rows again. */
class ScreenPager(private val host: LauncherHost) {
    /** The screen whose rows the list shows. */
    val currentScreen: ScreenCallback
        get() = host.homeController.getCurrentScreen()

    /** Scrolls the list to the row at [position]. */
    fun scrollToItem(position: Int) {
        (host.activity as? HomeActivity)?.getScrollController()?.scrollToPosition(position)
    }

    /** Binds all rows again. */
    fun refreshAll() {
        host.homeController.getAdapter().notifyAllChanged()
    }

    /** The row at [from] moved to [to]; the page put a new card there, so its row binds again. */
    fun notifyItemMoved(from: Int, to: Int) {
        host.homeController.moveItems(from, to)
        host.homeController.getAdapter().notifyItemChanged(to)
    }
}
