package app.purchase

import dralalio.launcher.core.LauncherHost
import kotlinx.coroutines.CoroutineScope

/** Keeps the default feeds (type 0) and the listeners that follow their changes; feeds store themselves in its scope. */
class FeedManager(val host: LauncherHost) : CoroutineScope by host {
    private val defaults = ArrayList<AccountSession>()

    /** Where the feeds are stored: [FeedStore.mgr] is the Feed table. */
    val slots = FeedStore(host)

    class FeedStore(private val host: LauncherHost) {
        val mgr: FeedDao
            get() = host.database.feedDao()
    }
    val listeners = ArrayList<FeedListener>()

    /** A listener of the default feeds it [supports]. */
    interface FeedListener {
        fun supports(feedId: Int): Boolean
        fun onItemAdded(feedId: Int, item: ScreenItem)
        fun onItemRemoved(feedId: Int, item: ScreenItem)
        fun onItemsChanged(feedId: Int, previous: List<ScreenItem>, items: List<ScreenItem>, added: List<ScreenItem>, removed: List<ScreenItem>)
    }

    fun registerSlot(feed: AccountSession) {
        defaults.add(feed)
    }

    /** The default feed [feedId], if one was created. */
    fun slot(feedId: Int): AccountSession? = defaults.firstOrNull { it.feedId == feedId }
}
