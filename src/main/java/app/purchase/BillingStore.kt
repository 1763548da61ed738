package app.purchase

import androidx.lifecycle.LiveData

/** The stored purchases (table Purchase); PurchaseDaoImpl is its Room implementation. */
abstract class BillingStore {
    abstract fun insertAll(purchaseItems: List<PurchaseItem>)
    abstract fun updateJwtByToken(token: String, jwt: String?)
    abstract fun updateJwtBySku(sku: String, jwt: String?)
    abstract fun updateSkuByToken(token: String, sku: String)
    abstract fun updateOrderId(token: String, orderId: String)
    abstract fun updatePurchaseTime(token: String, purchaseTime: Long)
    abstract fun updateFlagsByToken(token: String, flags: Int)
    abstract fun updateJwtAndFlags(jwt: String?, flags: Int)
    abstract fun observeAll(): LiveData<List<PurchaseItem>>
    abstract fun getAll(): List<PurchaseItem>
}
