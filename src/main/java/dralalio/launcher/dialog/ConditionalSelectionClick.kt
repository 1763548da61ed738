/*
 * Click handler that passes true to the optional listener if purchases aren't ignored and one is
 * pending.
 */
package dralalio.launcher.dialog

import android.view.View

import app.purchase.PurchaseModel

internal class ConditionalSelectionClick(
    private val ignorePurchases: Boolean,
    private val purchaseModel: PurchaseModel,
    private val listener: ((DialogContentView, Boolean) -> Unit)?
) : (DialogContentView, View) -> Unit {
    override fun invoke(dialogContentView: DialogContentView, view: View) {
        // Otherwise, or with a null listener, the click is dropped.
        if (!ignorePurchases &&
            purchaseModel.pendingPurchase.isPending) {
            listener?.invoke(dialogContentView, true)
        }
    }
}
