package app.purchase

internal object ItemIdComparator: Comparator<ScreenItem> {
    override fun compare(x: ScreenItem, y: ScreenItem) = x.info.itemId - y.info.itemId
}
