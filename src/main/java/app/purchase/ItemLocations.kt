package app.purchase

import dralalio.launcher.core.LauncherHost

/** Where an item was opened, for the analytics event "open_item" (EventLogger.logActionItemOpened). */
object ItemLocations {
    /** The home screen shown now, and the kind of home-list row the item was opened from when there is one. */
    fun describe(host: LauncherHost, row: ScrollItemListener?): String {
        val screen = host.homeController.getScreenState().name.lowercase()
        return if (row == null) screen else "$screen/${row.javaClass.simpleName}"
    }
}
