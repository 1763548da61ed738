package dralalio.launcher.notification

import android.os.Process
import android.service.notification.NotificationListenerService.REASON_CANCEL
import app.purchase.BaseLauncherPage
import app.purchase.HomeInfoHsi
import dralalio.launcher.TestLauncher
import dralalio.launcher.ui.HomeUi.advanceUntil
import dralalio.launcher.ui.HomeUi
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NotificationDotsTest {
    @Test
    fun postedNotificationsDecorateTheAppRowUntilRemovedOrDotsOff() {
        TestLauncher.installApps("org.chat" to "org.chat", "org.news" to "org.news")
        val host = HomeUi.openHome().appComponent()
        host.preferences.edit().putBoolean(Notifs.DOTS, true).commit()
        val listener = Notifs.connect()
        // the row the app's card on home binds (HomeScreen decorates it with the app's dot)
        fun decorated(pkg: String): Boolean {
            val card = host.homeController.getAdapter().getItems().filterIsInstance<HomeInfoHsi>().first { it.getInfo().userHandle.packageName == pkg }
            var row: BaseLauncherPage? = null
            card.decorate { row = it; it }
            return row is NotificationActionItem
        }

        val sbn = Notifs.post(listener, "org.chat", 1, Notifs.builder().setContentTitle("Ann").setContentText("Hi").build())
        Notifs.post(listener, "org.news", 2, Notifs.builder().setContentTitle("News").build(), badge = false)
        assertTrue(advanceUntil { decorated("org.chat") })
        assertTrue(NotificationDebugReport(host.context, listener).report.contains("org.chat - Ann - Hi"))
        assertTrue(host.notificationManager.getNotif(PackageUserKey("org.news", Process.myUserHandle())) != null && !decorated("org.news"))

        listener.onNotificationRemoved(sbn, Notifs.rankings(sbn), REASON_CANCEL)
        assertTrue(advanceUntil { !decorated("org.chat") })

        Notifs.post(listener, "org.chat", 3, Notifs.builder().setContentTitle("Bob").build())
        assertTrue(advanceUntil { decorated("org.chat") })
        host.preferences.edit().putBoolean(Notifs.DOTS, false).commit()
        assertTrue(advanceUntil { !decorated("org.chat") })
    }
}
