package app.purchase

/** The launcher's item model as [ItemInfoFunction] names it. */
typealias LauncherModel = ItemModel

/** The item of [id]; the model must hold it. */
fun ItemModel.getItemInfo(id: ItemInfoId): ItemInfo = checkNotNull(findById(id)) { "No item for $id" }
