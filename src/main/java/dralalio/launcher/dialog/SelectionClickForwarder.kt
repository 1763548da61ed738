/*
 * Click handler that ignores the content view and passes the clicked view to the purchase
 * message's action.
 */
package dralalio.launcher.dialog

import android.view.View

import app.purchase.PurchaseModel

internal class SelectionClickForwarder(private val message: PurchaseModel.DialogMessage) :
    (DialogContentView, View) -> Unit {
    override fun invoke(dialogContentView: DialogContentView, view: View) {
        message.onAction.invoke(view)
    }
}
