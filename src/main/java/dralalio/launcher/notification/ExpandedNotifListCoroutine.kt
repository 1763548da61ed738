/*
 * Suspending function that turns the notification list held in an atomic reference into
 * ExpandedNotif entries, one per item in list order.
 */
package dralalio.launcher.notification

import dralalio.launcher.core.LauncherHost
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope

class ExpandedNotifListCoroutine(
    private val items: AtomicReference<out List<NotificationItem>?>,
    private val launcherHost: LauncherHost,
    private val expanded: Boolean
) : suspend (CoroutineScope) -> List<ExpandedNotif> {

    override suspend fun invoke(scope: CoroutineScope): List<ExpandedNotif> {
        // The reference is read once per call, and a null list throws NullPointerException.
        val items = items.get()!!
        val collection = ArrayList<ExpandedNotif>(items.size)
        // The index is the item's position, so the third item gets index 2; no entry is a quick
        // setting, and radial style follows expanded.
        items.forEachIndexed { i, item ->
            collection.add(
                ExpandedNotif(
                    launcherHost = launcherHost,
                    item = item,
                    appInfo = item.getParsedContent(),
                    index = i,
                    isQuickSetting = false,
                    isRadialStyle = expanded
                )
            )
        }
        return collection
    }
}
