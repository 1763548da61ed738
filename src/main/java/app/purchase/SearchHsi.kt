package app.purchase

import dralalio.launcher.core.LauncherHost

/**
 * The provider of the home page's search cards ([HomeItems.SEARCH]); each card's position is the item's place in the
 * group. Items that an earlier provider already shows get no card of this one.
 */
class SearchHsi(private val host: LauncherHost, private val homeScreen: HomeScreen) : HsiProvider {

    override fun getItems(): List<ItemInfo> = host.homeItems.groups[HomeItems.SEARCH].items

    override fun createHsi(item: ItemInfo): HomeHsi? {
        val position = getItems().indexOf(item)
        return if (position < 0) null else HomeInfoHsi(host, item, position)
    }

    // the group drops removed items itself when the model changes
    override fun removeItems(items: List<ItemInfo>) {}

    // the cards are made from the group as it is now
    override fun setFlags(position: Int) {}
}
