package dralalio.launcher.weather

import android.content.Intent
import android.os.BatteryManager
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.TestLauncher
import dralalio.launcher.backend.WeatherServer
import dralalio.launcher.ui.HomeUi
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WeatherFetchTest {
    @Test
    fun theStoredPlaceIsFetchedWithTheSignInTokenAFailedFetchIsRetriedTheClockCardShowsItAndTheBattery() = WeatherServer.start().use { server ->
        val activity = HomeUi.openHome()
        val host = activity.appComponent()
        WeatherTesting.useServer(host, server, GeoPoint(48.14f, 11.58f))
        server.failNext(1)
        host.preferences.edit().putBoolean("dralalio.launcher.key.SHOW_BATTERY", true).commit()
        shadowOf(activity.getSystemService(BatteryManager::class.java)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 85)
        activity.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING))
        WeatherTesting.confirmPurchase(host)

        // the first request gets 503; the retry 2 s later gets the forecast
        assertTrue(HomeUi.advanceUntil(60) { host.atAGlanceManager.info.weather != null })
        assertEquals(2, server.requests())
        val expected = WeatherTesting.expectedPreview(metric = true)
        assertEquals(expected, host.atAGlanceManager.info.weather)

        // home's clock card shows the temperature with its icon, and the battery
        val card = { activity.findViewById<RecyclerView>(R.id.page_recycler).getChildAt(0) }
        assertTrue(HomeUi.advanceUntil { TestLauncher.shownText(card(), expected.getDisplayTemperature()!!) != null })
        assertNotNull(card().findViewById<ImageView>(R.id.weather_icon).drawable)
        assertTrue(HomeUi.advanceUntil { TestLauncher.shownText(card(), "85%, charging") != null })
    }
}
