package dralalio.launcher.notification

import android.provider.Settings
import androidx.recyclerview.widget.RecyclerView
import app.purchase.PromptType.NOTIFICATION_ENABLE_DOTS
import dralalio.launcher.R
import dralalio.launcher.TestLauncher
import dralalio.launcher.TestLauncher.app
import dralalio.launcher.dialog.DialogContentView
import dralalio.launcher.home.HomeAfterFirstStart
import dralalio.launcher.ui.HomeUi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PowerSaverDialogsTest {
    @Test
    fun thePowerSaverWarningLeadsThroughTheAccessDialogToTheBackgroundDialogWhoseSettingsAsksForAccess() {
        val activity = HomeUi.openHome()
        val host = activity.appComponent()
        // access is granted in the settings (the listener not yet bound), the system's badging is off
        Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners", NotificationListener.getComponentName(app).flattenToString())
        Settings.Secure.putInt(app.contentResolver, "notification_badging", 0)
        host.preferences.edit().putBoolean(Notifs.DOTS, true).commit()
        val card = { host.eventBus.items.firstOrNull { it.type == NOTIFICATION_ENABLE_DOTS } }
        assertTrue(TestLauncher.waitFor { card() != null })
        val list = activity.findViewById<RecyclerView>(R.id.page_recycler)
        val title = activity.getString(R.string.smart_apps_notif_key)
        assertTrue(TestLauncher.waitFor(5) { HomeAfterFirstStart.rowWithText(list, title) != null })
        HomeAfterFirstStart.rowWithText(list, title)!!.performClick()

        fun dialogShows(title: Int) = HomeUi.advanceUntil(5) {
            (activity.getDialog() as? DialogContentView)?.rootView?.let { HomeUi.texts(it).contains(activity.getString(title)) } == true
        }
        fun tap(text: Int) = TestLauncher.shownText((activity.getDialog() as DialogContentView).rootView, activity.getString(text))!!.performClick()
        assertTrue(dialogShows(R.string.alert_title_power_saver_warning))
        tap(R.string.S_continue)
        assertTrue(dialogShows(R.string.notif_title_ask_permission))
        tap(R.string.S_continue)
        assertTrue(dialogShows(R.string.alert_title_background_restricted))

        // access was taken back meanwhile: "Settings" keeps the dots on and opens the listener settings
        Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners", "")
        tap(R.string.S_settings)
        assertTrue(host.preferences.getBoolean(Notifs.DOTS, false))
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_DETAIL_SETTINGS, shadowOf(app).nextStartedActivity?.action)
    }
}
