package dralalio.launcher.notification

import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope

class ExpandedContentCoroutine(
    private val item: AtomicReference<NotificationItem?>
) : suspend (CoroutineScope) -> RowState {

    override suspend fun invoke(scope: CoroutineScope): RowState {
        return item.get()!!.rowState
    }
}
