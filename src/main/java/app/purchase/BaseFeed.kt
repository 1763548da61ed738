package app.purchase

import dralalio.launcher.core.Launcher

/**
 * A feed of items: an ordered list the launcher keeps in the Feed table under ([feedId], [feedType]) (type 0: the
 * default feeds, e.g. 4 favorites, 7 most-used blacklist). [AccountSession] is the list feed.
 */
abstract class BaseFeed(
    protected val feedManager: FeedManager,
    protected val launcher: Launcher,
    val feedId: Int,
    val feedType: Int
) {
    /** Appends [newItems] that are not in the feed yet. */
    abstract fun addItems(newItems: List<ScreenItem>)

    /** Takes [targets] out of the feed. */
    abstract fun onItemsRemoved(targets: List<ScreenItem>)

    /** The feed holds exactly [updatedItems] now. */
    abstract fun replace(updatedItems: List<ScreenItem>)

    abstract fun hasItems(): Boolean
}
