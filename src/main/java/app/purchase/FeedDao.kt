package app.purchase

/** The feeds and contextual profiles; FeedDaoImpl is its Room implementation and runs the upserts in a transaction. */
abstract class FeedDao {
    abstract fun deleteFeedItems(ids: List<Int>, type: Int)
    abstract fun deleteFeedItem(id: Int, type: Int)
    abstract fun getFeedItems(id: Int, type: Int): List<ItemInfoId>
    abstract fun insertFeed(item: FeedEntry)
    abstract fun getActiveProfiles(): List<ContextualProfileEntry>
    abstract fun insertProfile(profile: ContextualProfileEntry): Long
    abstract fun getFeedByType(type: Int): Array<FeedEntry>
    abstract fun getAllProfiles(): List<ContextualProfileEntry>
    abstract fun deleteProfile(uuid: String)
    abstract fun deleteAllFeed()
    abstract fun insertFeeds(feeds: List<@JvmSuppressWildcards FeedEntry>)
    abstract fun getProfile(uuid: String): ContextualProfileEntry?
    /** Sets the bits [flags] in the flags of profile [id] (2: saved by the user). */
    abstract fun updateFlags(id: Int, flags: Int)
    /** Stores [time] as the last change of profile [id]. */
    abstract fun updateEntry(id: Int, time: Long)

    /** Takes [items] (removed from the launcher) out of every feed. */
    abstract fun deleteItems(items: List<ItemInfoId>)

    /** Adds [item] at the end of the feed unless it is in it already. */
    open fun upsertItem(feedId: Int, feedType: Int, item: ScreenItem) {
        val items = getFeedItems(feedId, feedType)
        if (item.itemInfoId !in items) insertFeed(FeedEntry(feedId, feedType, item.persist().itemInfoId, items.size))
    }

    /** Replaces the feed with [items], in their order. */
    open fun upsertItems(feedId: Int, feedType: Int, items: List<ScreenItem>) {
        deleteFeedItem(feedId, feedType)
        insertFeeds(items.mapIndexed { index, item -> FeedEntry(feedId, feedType, item.persist().itemInfoId, index) })
    }

    /** Stores [item] as the one item of the feed (null empties it). */
    open fun saveItem(feedId: Int, feedType: Int, item: ScreenItem?) = upsertItems(feedId, feedType, listOfNotNull(item))
}
