package dralalio.launcher.weather

import dralalio.launcher.R
import dralalio.launcher.TestLauncher
import dralalio.launcher.backend.WeatherServer
import dralalio.launcher.settings.SettingsViews
import dralalio.launcher.ui.HomeUi
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UnitsTest {
    @Test
    fun choosingImperialShowsTheTemperatureInFahrenheit() = WeatherServer.start().use { server ->
        val activity = HomeUi.openHome()
        val host = activity.appComponent()
        WeatherTesting.useServer(host, server, GeoPoint(-33.87f, 151.21f))
        WeatherTesting.confirmPurchase(host)
        assertTrue(HomeUi.advanceUntil(30) { host.atAGlanceManager.info.weather != null })

        host.weather.showLocationPicker()
        HomeUi.advance(500)
        SettingsViews.clickText(activity.window.decorView, TestLauncher.app.getText(R.string.imperial))
        val expected = WeatherTesting.expectedPreview(metric = false)
        assertTrue(HomeUi.advanceUntil(10) { host.atAGlanceManager.info.weather == expected })
    }
}
