package dralalio.launcher.calendar

import android.view.View
import app.purchase.CalendarMonitor
import dralalio.launcher.R
import dralalio.launcher.TestLauncher
import dralalio.launcher.ui.HomeUi
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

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
    }
}
