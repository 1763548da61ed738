package app.purchase

import dralalio.launcher.core.LauncherHost

/**
 * The provider of the home page's item cards: the items of [HomeItems.APPS] (those the user did not hide, in the
 * user's sort order: smart sort by use, or by title); each card's position is its place in that order.
 */
class AppsHsi(private val host: LauncherHost, private val homeScreen: HomeScreen) : HsiProvider {

    private var items: List<ItemInfo> = emptyList()

    override fun getItems(): List<ItemInfo> = items

    override fun createHsi(item: ItemInfo): HomeHsi? {
        val position = items.indexOf(item)
        return if (position < 0) null else HomeInfoHsi(host, item, position)
    }

    override fun removeItems(items: List<ItemInfo>) {
        this.items = this.items - items.toSet()
    }

    override fun setFlags(position: Int) {
        refreshApps()
    }

    /** Reads the items of the group again; the page updates the cards of those that came, went or moved. */
    fun refreshApps() {
        val old = items
        items = host.homeItems.groups[HomeItems.APPS].items
        // the cards that went first, then the others in their new order, so the page's list stays sorted meanwhile
        if (old.isNotEmpty() || items.isNotEmpty())
            homeScreen.addHsis((old - items.toSet()) + items)
    }
}
