package dralalio.launcher.notification

import android.provider.Settings
import app.purchase.PromptType.NOTIFICATION_LISTENER_BROKEN
import dralalio.launcher.TestLauncher.app
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.ui.HomeUi.advanceUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowNotificationListenerService

@RunWith(RobolectricTestRunner::class)
class NotificationBrokenListenerTest {
    @Test
    fun anIdleListenerWithAccessIsReboundAndPrompted() {
        Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners", NotificationListener.getComponentName(app).flattenToString())
        val host = LauncherApplication.getOrCreateComponent(app)
        check(!host.notificationManager.isDotsEnabled())
        host.preferences.edit().putBoolean(Notifs.DOTS, true).commit()
        assertTrue(advanceUntil(30) { host.eventBus.items.any { it.type == NOTIFICATION_LISTENER_BROKEN } })
        assertEquals(1, ShadowNotificationListenerService.getRebindRequestCount())
    }
}
