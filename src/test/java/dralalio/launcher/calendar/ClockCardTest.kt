package dralalio.launcher.calendar

import android.content.Intent
import android.net.Uri
import android.provider.AlarmClock
import android.provider.Settings
import android.text.format.DateFormat
import dralalio.launcher.TestLauncher
import dralalio.launcher.ui.HomeActivity
import dralalio.launcher.ui.HomeUi
import dralalio.launcher.calendar.TestCalendar.card
import dralalio.launcher.settings.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class ClockCardTest {
    private val app = RuntimeEnvironment.getApplication()

    /** The zone [plus] hours east of the one where it is now 15 o'clock. */
    private fun zone(plus: Int): TimeZone {
        var offset = (15 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) + 24) % 24
        if (offset > 12) offset -= 24
        return TimeZone.getTimeZone("GMT%+d".format(offset + plus))
    }

    /** The clock's text in [zone] now or a minute ago (a minute may turn in between). */
    private fun times(pattern: String, zone: TimeZone) = listOf(0L, 60_000L).map {
        DateFormat.format(pattern, Calendar.getInstance(zone).apply { timeInMillis -= it }).toString()
    }

    @Test
    fun cardShowsTimeAndDateInTheDeviceFormatTicksAndOpensAlarmsAndSettings() {
        TimeZone.setDefault(zone(0))
        Settings.System.putString(app.contentResolver, Settings.System.TIME_12_24, "24")
        val controller = HomeUi.openHomeController()
        var rows = TestCalendar.clockCard(controller.get())
        assertTrue(rows.card.titleView.text.toString() in times("HH:mm", zone(0)))
        val datePattern = DateFormat.getBestDateTimePattern(Locale.getDefault(), "EEE, MMMd")
        assertEquals(DateFormat.format(datePattern, Calendar.getInstance()).toString(), rows.card.subtitleView.text.toString())

        // a clock tick (here of a new time zone) shows the new time on the card
        app.sendBroadcast(Intent(Intent.ACTION_TIMEZONE_CHANGED).putExtra("time-zone", zone(2).id))
        HomeUi.advance(500)
        assertTrue(rows.card.titleView.text.toString() in times("HH:mm", zone(2)))

        while (shadowOf(app).nextStartedActivity != null) Unit
        rows.card.titleView.performClick()
        assertEquals(AlarmClock.ACTION_SHOW_ALARMS, shadowOf(app).nextStartedActivity.action)
        rows.card.itemView.performClick()
        assertEquals(SettingsActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)

        // home is made anew (its first one is gone): the clock still follows the 12/24 h setting
        controller.pause().stop().destroy()
        val home = Robolectric.buildActivity(HomeActivity::class.java, TestLauncher.homeIntent()).setup().get()
        rows = TestCalendar.clockCard(home)
        Settings.System.putString(app.contentResolver, Settings.System.TIME_12_24, "12")
        app.contentResolver.notifyChange(Settings.System.getUriFor(Settings.System.TIME_12_24), null)
        HomeUi.advance(500)
        assertTrue(rows.card.titleView.text.toString(), rows.card.titleView.text.toString() in times("h:mm", zone(0)))
    }
}
