package app.purchase

/**
 * Told by the item model when items were added, updated or removed.
 */
interface ModelListener {
    fun onItemsChanged(added: List<ScreenItem>, updated: List<ScreenItem>, removed: List<ScreenItem>)
}
