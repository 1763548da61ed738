/*
 * Suspend function that, when invoked, asks the model to verify the purchase item it was built
 * with.
 */
package app.purchase

import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope

internal class VerifyPurchaseSuspendLambda(
    private val item: PurchaseItem,
    private val purchaseModel: PurchaseModel,
    private val ref: AtomicReference<Any?>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        purchaseModel.verifyPurchase(item)
    }
}
