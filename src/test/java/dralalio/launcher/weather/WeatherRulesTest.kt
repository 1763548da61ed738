package dralalio.launcher.weather

import android.app.Application
import dralalio.launcher.R
import dralalio.launcher.TestLauncher
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The rules the shown weather rests on: interpolation, staleness, units, icons (no launcher boot). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WeatherRulesTest {
    private val t0 = 1_800_000_000L

    /** Now at [t0] (10 °C, clear), an hour later 20 °C with [icon], two hours later 0 °C; one day 25/5 °C. */
    private fun data(icon: String = "rain") = Json { ignoreUnknownKeys = true }.decodeFromString(WeatherData.serializer(), """
        {"currently":{"time":$t0,"icon":"clear-day","temperature":10,"precipProbability":0.1},
         "hourly":{"data":[{"time":${t0 + 3600},"icon":"$icon","temperature":20,"precipProbability":0.5},
                           {"time":${t0 + 7200},"icon":"snow","temperature":0,"precipProbability":0.9}]},
         "daily":{"data":[{"time":$t0,"precipProbability":0.5,"temperatureHigh":25,"temperatureLow":5,"extra":1}]}}""")

    private fun preview(temperature: String, icon: Int) = WeatherProvider.WeatherPreview(temperature, icon)

    @Test
    fun theTemperatureIsInterpolatedBetweenTheHoursAndTheIconFlipsHalfWay() {
        val data = data()
        assertEquals(preview("13°", R.drawable.weather_clear_day), data.getCurrentConditionsAt((t0 + 900) * 1000))
        assertEquals(preview("18°", R.drawable.weather_rain), data.getCurrentConditionsAt((t0 + 2700) * 1000))
        assertEquals(preview("10°", R.drawable.weather_snow), data.getCurrentConditionsAt((t0 + 5400) * 1000))
    }

    @Test
    fun dataMoreThanAnHourPastItsLastPointShowsNothing() {
        assertEquals(preview("0°", R.drawable.weather_snow), data().getCurrentConditionsAt((t0 + 7200 + 3600) * 1000))
        assertNull(data().getCurrentConditionsAt((t0 + 7200 + 3601) * 1000))
    }

    @Test
    fun imperialUnitsConvertTheHoursAndTheDays() {
        val data = data().apply { initialize(false, t0 * 1000) }
        assertEquals(preview("59°", R.drawable.weather_rain), data.getCurrentConditionsAt((t0 + 2700 - 900) * 1000))
        assertEquals(77f, data.daily.data[0].temperatureHigh, 0.01f)
        assertEquals(41f, data.daily.data[0].temperatureLow, 0.01f)
    }

    @Test
    fun anUnknownIconNameShowsNoIcon() {
        val shown = data("tornado").getCurrentConditionsAt((t0 + 3000) * 1000)!!
        assertEquals("18°", shown.getDisplayTemperature())
        assertNull(shown.getIconDrawable(TestLauncher.app))
    }
}
