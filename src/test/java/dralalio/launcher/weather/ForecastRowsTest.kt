package dralalio.launcher.weather

import dralalio.launcher.R
import dralalio.launcher.TestLauncher
import dralalio.launcher.settings.SettingsViews
import dralalio.launcher.backend.WeatherServer
import dralalio.launcher.ui.HomeUi
import java.util.Calendar
import kotlin.math.roundToInt
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ForecastRowsTest {
    @Test
    fun theCalendarSheetShowsTheHourlyAndDailyForecastOfTheFetchedData() = WeatherServer.start().use { server ->
        val activity = HomeUi.openHome()
        val host = activity.appComponent()
        WeatherTesting.useServer(host, server, GeoPoint(51.5f, -0.12f))
        WeatherTesting.behindTheProCheck(host)
        assertTrue(HomeUi.advanceUntil(30) { host.atAGlanceManager.info.weather != null })

        // a tap on the at-a-glance line; the first time, the user skips the calendar access it offers, and taps again
        val root = activity.window.decorView
        host.atAGlanceManager.openCalendar()
        HomeUi.advance(500)
        SettingsViews.clickText(root, TestLauncher.app.getText(R.string.calendar_onboarding_skip))
        host.atAGlanceManager.openCalendar()
        val reply = WeatherTesting.cached()
        val now = System.currentTimeMillis()
        val hourly = reply.getJSONObject("hourly").getJSONArray("data")
        val hour = (0 until hourly.length()).map { hourly.getJSONObject(it) }.first { it.getLong("time") * 1000 > now }
        val rain = (hour.getDouble("precipProbability") * 10).roundToInt() * 10
        val hourText = degrees(hour.getDouble("temperature")) + if (rain >= 25) " $rain%" else ""
        val midnight = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }
        val daily = reply.getJSONObject("daily").getJSONArray("data")
        val day = (0 until daily.length()).map { daily.getJSONObject(it) }.first { it.getLong("time") * 1000 >= midnight.timeInMillis }
        val dayText = degrees(day.getDouble("temperatureHigh")) + " / " + degrees(day.getDouble("temperatureLow"))

        assertTrue(hourText, HomeUi.advanceUntil { TestLauncher.shownText(root, hourText) != null })
        assertTrue(dayText, HomeUi.advanceUntil { TestLauncher.shownText(root, dayText) != null })
    }

    private fun degrees(celsius: Double) = celsius.toFloat().roundToInt().toString() + "°"
}
