package app.purchase

/**
 * A source of the home page's cards ([HomeScreen]): the items it offers and the card of each. The page asks the
 * providers in turn; an item that an earlier provider already gave a card gets none from later ones.
 */
interface HsiProvider {
    /** The items this provider puts on the home page, in their order. */
    fun getItems(): List<ItemInfo>

    /** The card of [item], or null when the item is not one of this provider's. */
    fun createHsi(item: ItemInfo): HomeHsi?

    /** The items were removed from the launcher: the provider drops them. */
    fun removeItems(items: List<ItemInfo>)

    /** The group at [position] of the home items changed: the provider takes its new state. */
    fun setFlags(position: Int)
}
