/*
 * Suspending function that returns the parsed content of the notification item held in a shared
 * atomic reference.
 */
package dralalio.launcher.notification

import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope

class ExpandedContentCoroutine(
    private val item: AtomicReference<NotificationItem?>
) : suspend (CoroutineScope) -> ExpandedContent {

    override suspend fun invoke(scope: CoroutineScope): ExpandedContent {
        // A null reference throws NullPointerException here.
        return item.get()!!.getParsedContent()
    }
}
