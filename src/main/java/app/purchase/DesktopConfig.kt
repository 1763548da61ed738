package app.purchase

import dralalio.launcher.core.LauncherHost

/** The home desktop as the at-a-glance settings see it: the state of its clock, and building it anew. */
class DesktopConfig(private val host: LauncherHost) {

    /** The clock of the home screen. */
    inner class ClockState {
        /** The clock cannot be switched off while the home widget takes its place (pref SWAP_CLOCK_WITH_WIDGET). */
        fun isLocked(): Boolean = host.preferences.getBoolean("dralalio.launcher.key.SWAP_CLOCK_WITH_WIDGET", false)
    }

    fun clockState(): ClockState = ClockState()

    /** Reads the home page's items anew (from the item model and the home dock) and shows the page. */
    fun rebuildDesktop() {
        host.homeItems.reload()
        host.homeController.switchScreen(host.homeController.homeScreen, true)
    }
}
