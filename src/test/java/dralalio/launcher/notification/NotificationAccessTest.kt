package dralalio.launcher.notification

import android.provider.Settings
import app.purchase.PromptType.NOTIFICATION_NO_PERMISSION
import dralalio.launcher.TestLauncher.app
import dralalio.launcher.TestLauncher.waitFor
import dralalio.launcher.core.LauncherApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationAccessTest {
    @Test
    fun withoutAccessThePromptAsksForIt() {
        val host = LauncherApplication.getOrCreateComponent(app)
        fun asks() = host.eventBus.items.any { it.type == NOTIFICATION_NO_PERMISSION }
        check(!host.notificationManager.isDotsEnabled())
        host.preferences.edit().putBoolean(Notifs.DOTS, true).commit()
        assertTrue(waitFor { asks() })
        host.notificationListener().requestAccess()
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_DETAIL_SETTINGS, shadowOf(app).nextStartedActivity.action)
        Notifs.connect()
        assertTrue(waitFor { !asks() })
    }
}
