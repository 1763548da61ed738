/*
 * Suspending function that has the current NotificationListener, if getInstance returns one, add
 * custom smart actions for the given key.
 */
package dralalio.launcher.notification

import kotlinx.coroutines.CoroutineScope

class AddCustomSmartActionsCoroutine(private val appInfo: PackageUserKey) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        NotificationListener.getInstance()?.addCustomSmartActions(appInfo)
    }
}
