/*
 * Adapts LauncherModel.getItemInfo into a plain function from ItemInfoId to ItemInfo.
 */
package app.purchase

internal class ItemInfoFunction(private val mgr: LauncherModel) : (ItemInfoId) -> ItemInfo {
    override fun invoke(item: ItemInfoId): ItemInfo {
        return mgr.getItemInfo(item)
    }
}
