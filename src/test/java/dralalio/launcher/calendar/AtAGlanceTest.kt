package dralalio.launcher.calendar

import android.view.View
import app.purchase.CalendarMonitor
import dralalio.launcher.R
import dralalio.launcher.TestLauncher
import dralalio.launcher.calendar.TestCalendar.HOUR
import dralalio.launcher.calendar.TestCalendar.card
import dralalio.launcher.ui.HomeUi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AtAGlanceTest {
    @Test
    fun lineAsksForCalendarAccessAndShowsTheEventOfItsWindowOnlyBehindPro() {
        TestCalendar.install(grant = false)
        TestCalendar.calendar(1, "Work", "ann@example.com")
        val now = System.currentTimeMillis()
        TestCalendar.event(1, "Review", now - HOUR, now - HOUR / 2)
        TestCalendar.event(2, "Standup", now + 2 * HOUR, now + 3 * HOUR)
        TestCalendar.event(3, "Party", now + HOUR, now + 2 * HOUR, declined = true)
        TestCalendar.event(4, "Dentist", now + 14 * HOUR, now + 15 * HOUR)
        val activity = HomeUi.openHome()
        val host = activity.appComponent()
        val rows = TestCalendar.clockCard(activity)

        // without calendar access a tap on the line asks for it
        rows.card.contentView.performClick()
        assertTrue(HomeUi.advanceUntil { activity.getDialog() != null })
        HomeUi.advance(500)
        assertNotNull(TestLauncher.shownText(TestCalendar.dialogView(activity), activity.getString(R.string.pro_onboarding_enable_permission)))

        // with it and the events turned on, the line stays empty while Pro is not bought
        TestCalendar.grant()
        host.preferences.edit().putBoolean("dralalio.launcher.key.CALENDAR_EVENTS_ENABLED", true).commit()
        HomeUi.advance(1000)
        assertNull(host.atAGlanceManager.info.calendarEvent)
        assertEquals(View.GONE, rows.card.footerView.visibility)

        // behind the Pro check: the event under way or within its 12 h ahead, not one over, declined or later
        val monitor = CalendarMonitor(host.atAGlanceManager, host)
        assertTrue(TestLauncher.waitFor { monitor.getCurrentWindow() != null })
        val window = monitor.getCurrentWindow()!!
        assertEquals(listOf("Standup"), window.events.map { it.title })
        assertEquals(" · " + host.clockWidget.formatTime(now + 2 * HOUR), window.formatTime(now))
    }
}
