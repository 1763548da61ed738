package app.purchase

internal class ItemInfoFunction(private val mgr: LauncherModel) : (InfoId) -> ItemInfo {
    override fun invoke(item: InfoId): ItemInfo {
        return mgr.getItemInfo(item)
    }
}
