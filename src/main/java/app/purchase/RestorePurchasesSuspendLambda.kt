/*
 * Suspend function that returns the result of invoking the model's purchase dao.
 */
package app.purchase

import kotlinx.coroutines.CoroutineScope

internal class RestorePurchasesSuspendLambda(
    private val purchaseModel: PurchaseModel
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? =
        purchaseModel.purchaseDao().invoke()
}
