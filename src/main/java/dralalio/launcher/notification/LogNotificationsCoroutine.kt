/*
 * Suspending function of CoroutineScope returning Unit, with the same shape as the other
 * notification coroutines.
 */
package dralalio.launcher.notification

import kotlinx.coroutines.CoroutineScope

class LogNotificationsCoroutine : suspend (CoroutineScope) -> Unit {

    // Does nothing.
    override suspend fun invoke(scope: CoroutineScope) {
    }
}
