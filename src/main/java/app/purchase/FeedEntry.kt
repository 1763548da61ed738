package app.purchase

/** One item of a feed (favourites, hidden, ...) at its place, as stored in the Feed table. */
open class FeedEntry(val id: Int, val type: Int, val item: ItemInfoId?, val itemIndex: Int) {

    /** An entry that stands for no stored place (the base of [FeedLabel]). */
    protected constructor() : this(0, 0, null, 0)
}
