package app.purchase

import dralalio.launcher.core.Launcher

/**
 * A feed that holds at most one item ([SingletonFeed]: the home widget, feed 5), stored in the Feed table under
 * ([feedId], [feedSection]). The list calls of [BaseFeed] put their one item in it.
 */
abstract class ItemFeed(feedManager: FeedManager, launcher: Launcher, feedId: Int, feedSection: Int) :
    BaseFeed(feedManager, launcher, feedId, feedSection) {

    /** The feed type (0: a default feed) under which the item is stored. */
    protected val feedSection: Int
        get() = feedType

    /** Takes the one item of [items] when the feed is empty. */
    abstract fun setIfAbsent(items: List<ItemInfo>)

    /** Takes the one item of [item]. */
    abstract fun setFromList(item: List<ItemInfo>)

    /** Empties the feed when its item is among [items]. */
    abstract fun removeIfCurrentRemoved(items: List<ItemInfo>)

    abstract val hasItem: Boolean

    override fun addItems(newItems: List<ScreenItem>) = setFromList(newItems)

    override fun replace(updatedItems: List<ScreenItem>) = setFromList(updatedItems)

    override fun hasItems(): Boolean = hasItem
}

/** The item of the feed, or null when it is empty. */
val SingletonFeed.current: ItemInfo?
    get() = getCurrent()

/** The first of a list. */
object Lists {
    fun <T> getFirst(list: List<T>): T = list.first()
}
