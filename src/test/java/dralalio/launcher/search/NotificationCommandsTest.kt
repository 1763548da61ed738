package dralalio.launcher.search

import dralalio.launcher.notification.NotificationListener
import dralalio.launcher.notification.Notifs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class NotificationCommandsTest {
    @Test
    fun notificationsReloadsDumpneShowsTheHeldNotificationsAndInstallationtokenShowsItsFailure() {
        SearchFixtures.installApps("org.example.mail" to "Mail")
        val activity = SearchFixtures.openHome(1)
        SearchFixtures.openSearch(activity)
        activity.appComponent().preferences.edit().putBoolean("dralalio.launcher.key.NOTIFICATION_DOTS", true).commit()
        val listener = Robolectric.setupService(NotificationListener::class.java)
        ShadowLooper.idleMainLooper()
        listener.onListenerConnected()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals("\uD83D\uDCA1", SearchFixtures.runCommand(activity, "/notifications"))
        assertEquals(0, listener.getTracker().runningFlag.size)

        // the history lists the notifications the listener holds
        Notifs.post(listener, "org.example.mail", 1, Notifs.builder().setContentText("Two new mails").build())
        SearchFixtures.runCommand(activity, "/dumpne")
        assertNotNull(SearchFixtures.waitForText(activity, "Notification history"))
        assertNotNull(SearchFixtures.waitForText(activity, "mail - Two new mails"))

        // No Firebase server here: the token dialog says it is unknown.
        SearchFixtures.runCommand(activity, "/installationtoken")
        assertNotNull(SearchFixtures.waitForText(activity, activity.getString(dralalio.launcher.R.string.id_installation_token)))
        assertNotNull(SearchFixtures.waitForText(activity, "[UNKNOWN]"))
    }
}
