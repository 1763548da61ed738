package app.purchase

import dralalio.launcher.core.LauncherHost

/**
 * The apps the user hid from the home lists (the host's `blacklist`): the default feed 9 ("Blacklist") of the item
 * feeds ([ItemFeeds.blacklist]), read and stored as the other feeds and told to their listeners. The lists leave them
 * out; the search shows them last, marked hidden.
 */
class HiddenApps(private val host: LauncherHost, items: List<ScreenItem>) :
    AccountSession(host.feedManager, host, ItemFeeds.BLACKLIST, 0, items) {

    /** Opens the hidden apps' screen on home, where the user picks the apps to hide. */
    fun show(): Boolean = host.homeController.showHiddenApps()

    /** Hides exactly [items] (the hidden apps' picker). */
    fun replaceAll(items: List<ScreenItem>) = replace(items)
}
