package dralalio.launcher.notification

import base.AppInfo
import kotlinx.coroutines.CoroutineScope

class AddCustomSmartActionsCoroutine(private val appInfo: AppInfo) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        NotificationListener.getInstance()?.addCustomSmartActions(appInfo)
    }
}
