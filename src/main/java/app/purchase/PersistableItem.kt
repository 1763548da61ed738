package app.purchase

/**
 * A row that keeps state of a stored item; told to drop it when that item changes.
 */
interface PersistableItem {
    fun getInfo(): ScreenItem

    /** Drops what the row cached of its item, so the next bind shows it anew. */
    fun invalidate()
}
