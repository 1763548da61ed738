package app.purchase

import dralalio.launcher.core.LauncherHost

/**
 * The provider of the home page's most-used app cards ([HomeItems.clockGroup]), shown under the clock card
 * ([ClockType.MOST_USED]); each card's position is the item's rank in the group.
 */
class ClockGroupHsi(private val host: LauncherHost, private val homeScreen: HomeScreen) : HsiProvider {

    override fun getItems(): List<ItemInfo> = host.homeItems.clockGroup.items

    override fun createHsi(item: ItemInfo): HomeHsi? {
        val position = getItems().indexOf(item)
        return if (position < 0) null else HomeInfoHsi(host, item, position, ClockType.MOST_USED)
    }

    // the group drops removed items itself when the model changes
    override fun removeItems(items: List<ItemInfo>) {}

    // the cards are made from the group as it is now
    override fun setFlags(position: Int) {}
}
