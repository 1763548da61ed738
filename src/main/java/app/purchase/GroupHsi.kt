package app.purchase

import dralalio.launcher.core.LauncherHost

/**
 * The provider of the home page's cards of one group of [HomeItems] ([group]); each card's position is the item's place
 * in the group, its card group [clockType]. Items that an earlier provider already shows get no card of this one.
 */
open class GroupHsi(
    private val host: LauncherHost,
    private val group: HomeItems.Group,
    private val clockType: ClockType = ClockType.NONE
) : HsiProvider {

    override fun getItems(): List<ItemInfo> = group.items

    override fun createHsi(item: ItemInfo): HomeHsi? {
        val position = getItems().indexOf(item)
        return if (position < 0) null else HomeInfoHsi(host, item, position, clockType)
    }

    // the group drops removed items itself when the model changes
    override fun removeItems(items: List<ItemInfo>) {}

    // the cards are made from the group as it is now
    override fun setFlags(position: Int) {}
}
