/*
 * Function object that turns a purchase item into its sku.
 */
package app.purchase

internal object ProductIdMapper : (PurchaseItem) -> CharSequence {
    override fun invoke(item: PurchaseItem): CharSequence =
        item.sku
}
