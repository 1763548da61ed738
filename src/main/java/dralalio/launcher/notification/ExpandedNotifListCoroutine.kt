package dralalio.launcher.notification

import dralalio.launcher.core.LauncherHost
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope

class ExpandedNotifListCoroutine(
    private val items: AtomicReference<List<NotificationItem>?>,
    private val launcherHost: LauncherHost,
    private val expanded: Boolean
) : suspend (CoroutineScope) -> List<InsetsListener> {

    override suspend fun invoke(scope: CoroutineScope): List<InsetsListener> {
        val items = items.get()!!
        val collection = ArrayList<InsetsListener>(items.size)
        items.forEachIndexed { i, item ->
            collection.add(
                InsetsListener(
                    launcherHost = launcherHost,
                    item = item,
                    appInfo = item.rowState,
                    index = i,
                    isQuickSetting = false,
                    isRadialStyle = expanded
                )
            )
        }
        return collection
    }
}
