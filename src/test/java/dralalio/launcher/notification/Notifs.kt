package dralalio.launcher.notification

import android.app.Notification
import android.app.NotificationChannel
import android.os.Process
import android.service.notification.NotificationListenerService.Ranking
import android.service.notification.NotificationListenerService.RankingMap
import android.service.notification.StatusBarNotification
import app.purchase.InfoHsiInterface
import dralalio.launcher.R
import dralalio.launcher.TestLauncher
import dralalio.launcher.ui.HomeActivity
import dralalio.launcher.ui.HomeUi
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNotificationListenerService
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/** The listener as the system binds it, and notifications as the system posts them. */
object Notifs {
    const val DOTS = "dralalio.launcher.key.NOTIFICATION_DOTS"

    /** Binds the listener (the user granted notification access). */
    fun connect(): NotificationListener = Robolectric.buildService(NotificationListener::class.java).create().get().also {
        ShadowLooper.idleMainLooper()
        it.onListenerConnected()
        ShadowLooper.idleMainLooper()
    }

    /** A notification built now; its `when` is set as a device stamps it (Robolectric's framework clock starts in 1970). */
    fun builder(): Notification.Builder = Notification.Builder(TestLauncher.app, "chat").setSmallIcon(android.R.drawable.ic_dialog_info)
        .setWhen(System.currentTimeMillis())

    fun sbn(pkg: String, id: Int, n: Notification) =
        StatusBarNotification(pkg, pkg, id, null, 0, 0, n, Process.myUserHandle(), null, System.currentTimeMillis())

    private val noBadge = HashSet<String>()

    /** The system's ranking of [sbns]: a dot may show unless posted with badge = false. */
    fun rankings(vararg sbns: StatusBarNotification): RankingMap {
        val rankings = sbns.map { sbn ->
            Ranking().also {
                ReflectionHelpers.setField(it, "mKey", sbn.key)
                ReflectionHelpers.setField(it, "mShowBadge", sbn.key !in noBadge)
                ReflectionHelpers.setField(it, "mMatchesInterruptionFilter", true)
                ReflectionHelpers.setField(it, "mImportance", 3)
                ReflectionHelpers.setField(it, "mChannel", NotificationChannel("chat", "Chat", 3))
            }
        }.toTypedArray()
        return ReflectionHelpers.callConstructor(RankingMap::class.java, ClassParameter.from(Array<Ranking>::class.java, rankings))
    }

    /** Posts [n] of [pkg] to [listener] as the system does. */
    fun post(listener: NotificationListener, pkg: String, id: Int, n: Notification, badge: Boolean = true): StatusBarNotification =
        sbn(pkg, id, n).also {
            if (!badge) noBadge.add(it.key)
            Shadow.extract<ShadowNotificationListenerService>(listener).addActiveNotification(it)
            listener.onNotificationPosted(it, rankings(*listener.activeNotifications))
        }
}

/** Opens home, connects the listener, posts [n] for [pkg] and opens [pkg]'s actions sheet. */
fun openSheet(pkg: String, n: Notification): Pair<HomeActivity, NotificationListener> {
    TestLauncher.installApps(pkg to pkg)
    val activity = HomeUi.openHome()
    val host = activity.appComponent()
    host.preferences.edit().putBoolean(Notifs.DOTS, true).commit()
    val listener = Notifs.connect()
    Notifs.post(listener, pkg, 1, n)
    HomeUi.advance(500)
    val card = host.homeController.getAdapter().getItems().filterIsInstance<InfoHsiInterface>().first { it.getInfo().userHandle.packageName == pkg }
    host.getItemMenu().showMenu(card.getInfo(), activity.findViewById(R.id.page_recycler))
    check(HomeUi.advanceUntil { activity.getShortcutHelper().getRecyclerView().childCount > 0 })
    return activity to listener
}
