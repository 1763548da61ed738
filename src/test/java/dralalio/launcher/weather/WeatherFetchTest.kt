package dralalio.launcher.weather

import dralalio.launcher.backend.WeatherServer
import dralalio.launcher.ui.HomeUi
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WeatherFetchTest {
    @Test
    fun theStoredPlaceIsFetchedCachedAndItsTemperatureShownAFailedFetchIsRetried() = WeatherServer.start().use { server ->
        val host = HomeUi.openHome().appComponent()
        WeatherTesting.useServer(host, server, GeoPoint(48.14f, 11.58f))
        server.failNext(1)
        WeatherTesting.behindTheProCheck(host)

        // the first request gets 503; the retry 2 s later gets the forecast
        assertTrue(HomeUi.advanceUntil(60) { host.atAGlanceManager.info.weather != null })
        assertEquals(2, server.requests())
        val expected = WeatherTesting.expectedPreview(metric = true)
        assertEquals(expected, host.atAGlanceManager.info.weather)
    }
}
