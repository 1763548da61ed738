package dralalio.launcher.settings

import android.provider.Settings
import android.widget.CompoundButton
import app.purchase.OnboardingManager
import dralalio.launcher.R
import dralalio.launcher.TestLauncher.app
import dralalio.launcher.notification.NotificationListener
import dralalio.launcher.notification.Notifs
import dralalio.launcher.settings.SettingsViews.clickRow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DotsSwitchTest {
    @Test
    fun withAccessGivenTheDotsSwitchTurnsDotsOn() {
        val home = SettingsViews.openHome()
        val host = home.appComponent()
        check(!host.onboardingManager.shouldShow(OnboardingManager.FLAG_NOTIFICATIONS))
        val settings = SettingsViews.openSettings(home)
        clickRow(settings, settings.getString(R.string.features))
        val title = settings.getString(R.string.notification_dots)

        // no access yet: the tap asks for it, dots stay off
        clickRow(settings, title)
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_DETAIL_SETTINGS, shadowOf(app).nextStartedActivity.action)
        assertFalse(host.preferences.getBoolean(Notifs.DOTS, false))

        // access given and the listener connected: the next tap turns dots on
        Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners",
            NotificationListener.getComponentName(app).flattenToString())
        Notifs.connect()
        clickRow(settings, title)
        assertTrue(host.preferences.getBoolean(Notifs.DOTS, false))
        assertTrue(host.notificationManager.isDotsEnabled())
        assertTrue(SettingsViews.row(settings, title)!!.findViewById<CompoundButton>(android.R.id.checkbox).isChecked)
    }
}
