package dralalio.launcher.calendar

import android.content.Intent
import android.provider.AlarmClock
import android.provider.Settings
import android.text.format.DateFormat
import dralalio.launcher.TestLauncher
import dralalio.launcher.ui.HomeActivity
import dralalio.launcher.ui.HomeUi
import dralalio.launcher.settings.SettingsActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class ClockCardTest {
    private val app = RuntimeEnvironment.getApplication()

    /** [plus] hours east of where it is 15 o'clock now. */
    private fun zone(plus: Int): TimeZone {
        val offset = (39 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY)) % 24
        return TimeZone.getTimeZone("GMT%+d".format(offset - (if (offset > 12) 24 else 0) + plus))
    }

    private fun times(pattern: String, zone: TimeZone) = listOf(0L, 60_000L).map {
        DateFormat.format(pattern, Calendar.getInstance(zone).apply { timeInMillis -= it }).toString()
    }

    private fun setHours(hours: String) = with(Settings.System.TIME_12_24) {
        Settings.System.putString(app.contentResolver, this, hours)
        app.contentResolver.notifyChange(Settings.System.getUriFor(this), null)
    }

    @Test
    fun cardShowsTimeAndDateInDeviceFormatTicksAndOpensAlarmsAndSettings() {
        TimeZone.setDefault(zone(0))
        setHours("24")
        val controller = HomeUi.openHomeController()
        var rows = clockCard(controller.get())
        assertTrue(rows.time in times("HH:mm", zone(0)))
        val date = DateFormat.format(DateFormat.getBestDateTimePattern(Locale.getDefault(), "EEE, MMMd"), Calendar.getInstance())
        assertEquals(date.toString(), rows.card.subtitleView.text.toString())

        // a tick (of a new time zone) shows on the card
        app.sendBroadcast(Intent(Intent.ACTION_TIMEZONE_CHANGED).putExtra("time-zone", zone(2).id))
        HomeUi.advance(500)
        assertTrue(rows.time in times("HH:mm", zone(2)))

        nextStarted(drain = true)
        rows.card.titleView.performClick()
        assertEquals(AlarmClock.ACTION_SHOW_ALARMS, nextStarted()?.action)
        rows.card.itemView.performClick()
        assertEquals(SettingsActivity::class.java.name, nextStarted()?.component?.className)

        // a new home after the first is gone: the clock still follows 12/24 h
        controller.pause().stop().destroy()
        val home = Robolectric.buildActivity(HomeActivity::class.java, TestLauncher.homeIntent()).setup().get()
        rows = clockCard(home)
        setHours("12")
        HomeUi.advance(500)
        assertTrue(rows.time, rows.time in times("h:mm", zone(0)))
    }
}
