package dralalio.launcher.calendar

import android.Manifest
import android.view.View
import app.purchase.ActionItem2
import app.purchase.CalendarMonitor
import app.purchase.PromptType
import dralalio.launcher.R
import dralalio.launcher.TestLauncher
import dralalio.launcher.ui.HomeUi
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AtAGlanceTest {
    @Test
    fun lineAsksForAccessAndShowsTheEventOfItsWindowOnlyBehindPro() {
        installCalendar(grant = false)
        calendar(1, "Work", "ann")
        val now = System.currentTimeMillis()
        event(2, "Standup", now + 2 * HOUR, now + 3 * HOUR)
        event(3, "Party", now + HOUR, now + 2 * HOUR, declined = true)
        event(4, "Dentist", now + 14 * HOUR, now + 15 * HOUR)
        val activity = HomeUi.openHome()
        val host = activity.appComponent()
        val rows = clockCard(activity)

        // without calendar access a tap on the line asks for it
        assertNotNull(TestLauncher.shownText(tapLine(activity, rows), activity.getString(R.string.pro_onboarding_enable_permission)))

        // with it and events on, the line stays empty while unpaid
        grant()
        host.preferences.edit().putBoolean("dralalio.launcher.key.CALENDAR_EVENTS_ENABLED", true).commit()
        HomeUi.advance(1000)
        assertNull(host.atAGlanceManager.info.calendarEvent)
        assertEquals(View.GONE, rows.card.footerView.visibility)

        // behind the Pro check: the event within its 12 h span, not a declined or later one
        val monitor = CalendarMonitor(host.atAGlanceManager, host)
        assertTrue(TestLauncher.waitFor { monitor.getCurrentWindow() != null })
        val window = monitor.getCurrentWindow()!!
        assertEquals(listOf("Standup"), window.events.map { it.title })
        assertEquals(" · " + host.clockWidget.formatTime(now + 2 * HOUR), window.formatTime(now))

        // access given from the tip that the monitor offers without it brings the event
        shadowOf(TestLauncher.app).denyPermissions(Manifest.permission.READ_CALENDAR)
        val asking = CalendarMonitor(host.atAGlanceManager, host)
        val tip = asking.createTip(PromptType.GRANT_CALENDAR_PERMISSION, ActionItem2.SignatureKey(host, PromptType.GRANT_CALENDAR_PERMISSION))
        grant()
        tip.onClick!!.invoke(tip, activity.window.decorView)
        assertTrue(TestLauncher.waitFor { asking.getCurrentWindow() != null })
    }
}
