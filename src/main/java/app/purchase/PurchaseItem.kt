package app.purchase

/** A purchase as stored in the Purchase table. */
class PurchaseItem(
    val purchaseToken: String,
    val sku: String,
    val purchaseTime: Long,
    val orderId: String,
    val jwt: String?,
    val flags: Int
)
