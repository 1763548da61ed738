/*
 * Suspending function object that returns the drawable loaded from the screen item held in a
 * shared atomic reference.
 */
package dralalio.launcher.notification

import app.purchase.ScreenItem
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope

class NotificationAccessDialogCoroutine(
    private val itemRef: AtomicReference<ScreenItem?>
) : suspend (CoroutineScope) -> android.graphics.drawable.Drawable? {
    override suspend fun invoke(scope: CoroutineScope): android.graphics.drawable.Drawable? {
        // Throws NullPointerException if the reference is still empty when invoked, so it must be
        // set first.
        return itemRef.get()!!.loadIconAsync()
    }
}
