package common

import app.purchase.ItemInfo

/** A home row that stands for an item of the model (the widget row: its widget). */
interface ItemTypeProvider {
    fun getItemInfo(): ItemInfo
}
