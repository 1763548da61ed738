package app.purchase

import dralalio.launcher.core.LauncherHost

/** Keeps the default feeds (type 0) and the listeners that follow their changes. */
class FeedManager(val host: LauncherHost) {
    private val slots = ArrayList<AccountSession>()
    val listeners = ArrayList<FeedListener>()

    /** A listener of the default feeds it [supports]. */
    interface FeedListener {
        fun supports(feedId: Int): Boolean
        fun onItemAdded(feedId: Int, item: ScreenItem)
        fun onItemRemoved(feedId: Int, item: ScreenItem)
        fun onItemsChanged(feedId: Int, previous: List<ScreenItem>, items: List<ScreenItem>, added: List<ScreenItem>, removed: List<ScreenItem>)
    }

    fun registerSlot(feed: AccountSession) {
        slots.add(feed)
    }

    /** The default feed [feedId], if one was created. */
    fun slot(feedId: Int): AccountSession? = slots.firstOrNull { it.feedId == feedId }
}
