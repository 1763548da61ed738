/*
 * Launches a purchase attempt in the model's scope for a weakly held activity, then opens the pro
 * screen unless the coroutine ended early.
 */
package app.purchase

import android.view.View
import dralalio.launcher.ui.BaseActivity
import dralalio.launcher.util.BRException
import java.lang.ref.WeakReference
import kotlinx.coroutines.launch

internal class QuickPurchaseFlowCallback(
    private val purchaseModel: PurchaseModel,
    private val viewRef: WeakReference<View>,
    private val entryPoint: EntryPoint
) : (WeakReference<BaseActivity>) -> Unit {
    override fun invoke(activityRef: WeakReference<BaseActivity>) {
        purchaseModel.scope.launch {
            try {
                // Prefers the pending sku from the current purchase state and falls back to the
                // sku list's product id when either is null.
                var sku = purchaseModel.purchaseState()?.pendingSku()?.value ?: purchaseModel.skuList().productId()
                val skuDetails = purchaseModel.querySkuDetails(listOf(sku), forceRefresh = true)

                // If the activity has been collected, the coroutine ends here and the pro screen
                // is not opened.
                val activity = activityRef.get() ?: return@launch
                if (skuDetails.isNotEmpty()) {
                    purchaseModel.onStateChanged(activity, skuDetails.last())
                }
            } catch (e: BRException) {
                // Falls through to the pro screen below
            }
            // Reached after a state change, an empty details result or a BRException; the view may
            // already be null.
            purchaseModel.openProActivity(viewRef.get(), entryPoint)
        }
    }
}
