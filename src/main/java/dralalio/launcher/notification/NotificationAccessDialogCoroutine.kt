package dralalio.launcher.notification

import app.purchase.ScreenItem
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope

class NotificationAccessDialogCoroutine(
    private val itemRef: AtomicReference<ScreenItem?>
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        return itemRef.get()!!.loadIconAsync()
    }
}
