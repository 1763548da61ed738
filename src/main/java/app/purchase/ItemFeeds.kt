package app.purchase

import dralalio.launcher.core.LauncherHost
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

/**
 * The item lists the details sheet of an item changes (the host's `dataSource`): favorites, the hidden apps
 * ([LauncherHost.blacklist]), the apps left out of the most-used suggestions, the most-used ones, and the apps whose
 * media controls are collapsed. The feeds are read from the Feed table when first used. An app added to the favorites
 * is shown again, and a hidden app leaves them (linked feeds).
 */
class ItemFeeds(host: LauncherHost) {
    val feedManager = host.feedManager
    val favorites = load(host, FAVORITES)
    val blacklist = HiddenApps(host, read(host, BLACKLIST))
    val hiddenSuggestions = load(host, MOST_USED_BLACKLIST)
    val suggestions = load(host, MOST_USED)
    val hidden = load(host, MEDIA)
    /** The media apps (feed [MEDIA]), which the home page's media-apps row shows. */
    val mediaFeed: AccountSession get() = hidden

    init {
        favorites.setLinkedFeeds(listOf(blacklist))
        blacklist.setLinkedFeeds(listOf(favorites))
    }

    private fun load(host: LauncherHost, feedId: Int) = AccountSession(feedManager, host, feedId, 0, read(host, feedId))

    private fun read(host: LauncherHost, feedId: Int): List<ScreenItem> {
        val ids = runBlocking(Dispatchers.IO) { host.database.feedDao().getFeedItems(feedId, 0) }
        return ids.mapNotNull { host.itemModel.makeItem(it) }
    }

    companion object {
        const val MEDIA = 1
        const val FAVORITES = 4
        const val MOST_USED = 6
        const val MOST_USED_BLACKLIST = 7
        const val BLACKLIST = 9
    }
}

/** Adds [item] to the feed (and stores it). */
fun AccountSession.add(item: ScreenItem) = addItems(listOf(item))

/** Takes [item] out of the feed (and stores it). */
fun AccountSession.remove(item: ScreenItem) = onItemsRemoved(listOf(item))
