/*
 * Acts as a suspend function that walks the controllers in the shared reference and returns, in
 * iteration order, each non-null result of toGroupSummaryOrNull. The reference must hold a list
 * when invoked, and the scope argument is unused.
 */
package dralalio.launcher.notification

import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope

internal class SmartActionsToUpdateCollector constructor(private val items: AtomicReference<ArrayList<NotificationController>?>) :
    suspend (CoroutineScope) -> Collection<NotificationController> {

    override suspend fun invoke(scope: CoroutineScope): Collection<NotificationController> {
        val result = ArrayList<NotificationController>()

        val iterator = items.get()!!.iterator()
        while (iterator.hasNext()) {
            val notification = iterator.next()

            val controller = notification.toGroupSummaryOrNull()
            controller?.let { result.add(it) }
        }

        return result
    }
}
