/*
 * Orders screen items by ascending item id, ignoring item type.
 */
package app.purchase

internal object ItemIdComparator: Comparator<ScreenItem> {
    override fun compare(x: ScreenItem, y: ScreenItem) = x.itemInfoId.itemId - y.itemInfoId.itemId
}
