package dralalio.launcher.weather

import android.Manifest
import android.app.Activity
import android.location.Location
import android.location.LocationManager
import dralalio.launcher.TestLauncher
import dralalio.launcher.ui.HomeUi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [TestGeocoder::class])
class LocationSettingsTest {
    @Test
    fun withLocationOffTheSettingsOpenAndOnReturnTheFixIsTakenAgain() {
        TestGeocoder.place("Oslo", "0150 Oslo, Norway", 59.91, 10.75)
        val app = TestLauncher.app
        val activity = HomeUi.openHome()
        val host = activity.appComponent()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locations = shadowOf(app.getSystemService(LocationManager::class.java))
        locations.setLocationEnabled(false)
        WeatherTesting.behindTheProCheck(host)
        HomeUi.advance(500)

        host.weather.chooseDynamicLocation(activity)
        assertTrue(HomeUi.advanceUntil { shadowOf(activity).lastIntentSenderRequest != null })
        val request = shadowOf(activity).lastIntentSenderRequest
        assertNull(host.weather.getSavedLocation())

        // the user turns location on and comes back: the provider asks for the fix again
        locations.setLocationEnabled(true)
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        host.lifecycleHelper.handleActivityResult(activity, request.requestCode, Activity.RESULT_OK, null)
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = 59.9; longitude = 10.7; time = System.currentTimeMillis() }
        assertTrue(HomeUi.advanceUntil { locations.simulateLocation(fix); host.weather.getSavedLocation() != null })
        assertEquals(GeoPoint(59.9f, 10.7f), host.weather.getSavedLocation())
    }
}
