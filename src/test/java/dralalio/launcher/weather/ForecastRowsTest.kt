package dralalio.launcher.weather

import dralalio.launcher.R
import dralalio.launcher.TestLauncher
import dralalio.launcher.backend.WeatherServer
import dralalio.launcher.settings.SettingsViews
import dralalio.launcher.ui.HomeUi
import java.time.LocalDate
import java.time.ZoneId
import kotlin.math.roundToInt
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ForecastRowsTest {
    @Test
    fun theCalendarSheetShowsTheHourlyAndDailyForecastOfTheFetchedData() = WeatherServer.start().use { server ->
        val activity = HomeUi.openHome()
        val host = activity.appComponent()
        val root = activity.window.decorView
        WeatherTesting.useServer(host, server, GeoPoint(51.5f, -0.12f))
        WeatherTesting.confirmPurchase(host)
        assertTrue(HomeUi.advanceUntil(30) { host.atAGlanceManager.info.weather != null })

        // a tap on the at-a-glance line; the user skips the calendar access offered, taps again
        host.atAGlanceManager.openCalendar()
        HomeUi.advance(500)
        SettingsViews.clickText(root, TestLauncher.app.getText(R.string.calendar_onboarding_skip))
        host.atAGlanceManager.openCalendar()
        val (hourText, dayText) = with(WeatherTesting) {
            val hour = points(cached(), "hourly").first { it.getLong("time") * 1000 > System.currentTimeMillis() }
            val rain = (hour.getDouble("precipProbability") * 10).roundToInt() * 10
            val midnight = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond()
            val day = points(cached(), "daily").first { it.getLong("time") >= midnight }
            degrees(hour.getDouble("temperature")) + (if (rain > 20) " $rain%" else "") to
                degrees(day.getDouble("temperatureHigh")) + " / " + degrees(day.getDouble("temperatureLow"))
        }
        assertTrue(hourText, HomeUi.advanceUntil { TestLauncher.shownText(root, hourText) != null })
        assertTrue(dayText, HomeUi.advanceUntil { TestLauncher.shownText(root, dayText) != null })
    }
}
