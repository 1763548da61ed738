package dralalio.launcher.weather

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Activity
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import dralalio.launcher.R
import dralalio.launcher.TestLauncher
import dralalio.launcher.ui.HomeUi
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [TestGeocoder::class])
class DynamicLocationTest {
    @Test
    fun deniedForeverShowsTheRationaleGrantedTheFixIsNamedAndStored() {
        TestGeocoder.place("Berlin", "10117 Berlin, Germany", 52.52, 13.40)
        val (app, activity) = TestLauncher.app to HomeUi.openHome()
        val (host, shadow) = activity.appComponent() to shadowOf(activity)
        val weather = host.weather

        // The location choice is Pro: the test begins behind it, with its "dynamic" row.
        weather.chooseDynamicLocation(activity)
        assertTrue(HomeUi.advanceUntil { shadow.lastRequestedPermission != null })
        activity.onRequestPermissionsResult(shadow.lastRequestedPermission.requestCode, arrayOf(ACCESS_FINE_LOCATION), intArrayOf(PackageManager.PERMISSION_DENIED))
        val rationale = app.getText(R.string.permissions_weather_location_rationale)
        assertTrue(HomeUi.advanceUntil { TestLauncher.shownText(activity.window.decorView, rationale) != null })

        // granted, location off: the settings open; back with it on, the provider takes the fix
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        val locations = shadowOf(app.getSystemService(LocationManager::class.java)).apply { setLocationEnabled(false) }
        WeatherTesting.behindTheProCheck(host)
        weather.chooseDynamicLocation(activity)
        assertTrue(HomeUi.advanceUntil { shadow.lastIntentSenderRequest != null })
        locations.apply { setLocationEnabled(true); setProviderEnabled("gps", true) }
        host.lifecycleHelper.handleActivityResult(activity, shadow.lastIntentSenderRequest.requestCode, Activity.RESULT_OK, null)
        val fix = Location("gps").apply { latitude = 52.51; longitude = 13.39; time = System.currentTimeMillis() }
        assertTrue(HomeUi.advanceUntil { locations.simulateLocation(fix); weather.getSavedLocation() != null })
        assertEquals(GeoPoint(52.51f, 13.39f), weather.getSavedLocation())
        assertEquals("Current location (Berlin)", weather.getLocationName())
    }
}
