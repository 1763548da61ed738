package app.purchase

/** One item of a feed (favourites, hidden, ...) at its place, as stored in the Feed table. */
class FeedEntry(val id: Int, val type: Int, val item: ItemInfoId?, val itemIndex: Int)
