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
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EnableDotsCardTest {
    @Test
    fun withBadgingOffTheDotsCardOpensThePowerSaverWarningWhoseYesTurnsDotsOff() {
        val activity = HomeUi.openHome()
        val host = activity.appComponent()
        fun offered() = host.eventBus.items.any { it.type == NOTIFICATION_ENABLE_DOTS }
        // the system's notification dots (badging) are off; the launcher has access and its dots on
        Settings.Secure.putInt(app.contentResolver, "notification_badging", 0)
        Notifs.connect()
        host.preferences.edit().putBoolean(Notifs.DOTS, true).commit()
        assertTrue(TestLauncher.waitFor { offered() })

        // the home card tells that dots are off; tapping it shows the power-saver warning
        val list = activity.findViewById<RecyclerView>(R.id.page_recycler)
        val title = activity.getString(R.string.smart_apps_notif_key)
        assertTrue(TestLauncher.waitFor(5) { HomeAfterFirstStart.rowWithText(list, title) != null })
        HomeAfterFirstStart.rowWithText(list, title)!!.performClick()
        assertTrue(HomeUi.advanceUntil(5) { activity.getDialog() is DialogContentView })
        val dialog = (activity.getDialog() as DialogContentView).rootView
        assertTrue(HomeUi.texts(dialog).contains(activity.getString(R.string.alert_title_power_saver_warning)))

        // "Yes" turns the launcher's dots off: the card goes
        TestLauncher.shownText(dialog, activity.getString(R.string.S_yes))!!.performClick()
        assertTrue(HomeUi.advanceUntil(5) { !host.preferences.getBoolean(Notifs.DOTS, true) })
        assertTrue(TestLauncher.waitFor(5) { !offered() })
        assertTrue(TestLauncher.waitFor(5) { !HomeUi.texts(list).contains(title) })
    }
}
