package dralalio.launcher.notification

import app.purchase.AppShortcut
import app.purchase.BaseLauncherPage
import app.purchase.HomeHsi
import app.purchase.HomeInfoHsi
import dralalio.launcher.core.LauncherHost
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.launch

/**
 * The notification state as the home page follows it: the dots of its item cards ([decorateItem], from
 * [NotificationManager]) and the media session that plays (its listeners hear of each change).
 */
class NotificationDotsManager(private val host: LauncherHost, private val notificationManager: NotificationManager) :
    NotificationManager.NotificationManagerListener {

    /** Told when the playing media session changed (null: none plays). */
    interface NotificationManagerListener {
        fun onNotificationsUpdated(controller: DotsController.ActiveMedia?)
    }

    private val listeners = CopyOnWriteArrayList<NotificationManagerListener>()

    init {
        notificationManager.addListener(this)
    }

    fun registerCallback(listener: NotificationManagerListener) = addListener(listener)

    fun addListener(listener: NotificationManagerListener) {
        listeners.addIfAbsent(listener)
    }

    fun removeListener(listener: NotificationManagerListener) {
        listeners.remove(listener)
    }

    /** [hsi] with its item's notification dot, when the user enabled dots for the item's app. */
    fun decorateItem(host: LauncherHost, hsi: HomeHsi): HomeHsi =
        if (hsi is HomeInfoHsi) hsi.decorate { row -> notificationManager.decorateItem(host, row) } else hsi

    /**
     * The home page shows the media player card ([playerShown]) or it went: the rows are bound again with their dots
     * ([ItemUpdater], flag 16 as [NotificationManager.setDotsPreference] sends), the user's dots setting stays.
     */
    fun setDotsPreference(playerShown: Boolean) {
        host.updater.update(16L)
    }

    override fun onNotificationsUpdated(update: DotsController.Update) {
        listeners.forEach { it.onNotificationsUpdated(update.media) }
    }

    /** The app's dot came or went: the home page's cards of the app take their row again (HomeScreen.onItemChanged). */
    override fun setNeedsRefresh(appInfo: PackageUserKey, needsRefresh: Boolean) {
        host.launch {
            val home = host.homeController.builtHomeScreen() ?: return@launch
            host.homeItems.groups.forEachIndexed { position, group ->
                group.items.filter { (it as? AppShortcut)?.packageName == appInfo.packageName }.forEach { home.onItemChanged(position, it) }
            }
        }
    }
}
