package dralalio.launcher.weather

import android.Manifest
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import dralalio.launcher.R
import dralalio.launcher.TestLauncher
import dralalio.launcher.ui.HomeUi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [TestGeocoder::class])
class DynamicLocationTest {
    @Test
    fun deniedForeverShowsTheRationaleGrantedTheCurrentFixIsNamedAndStored() {
        TestGeocoder.place("Berlin", "10117 Berlin, Germany", 52.52, 13.40)
        val app = TestLauncher.app
        val activity = HomeUi.openHome()
        val weather = activity.appComponent().weather

        // The location choice is Pro (featureAccess): the test begins behind it, with its "dynamic" row.
        weather.chooseDynamicLocation(activity)
        assertTrue(HomeUi.advanceUntil { shadowOf(activity).lastRequestedPermission != null })
        val request = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        val rationale = app.getText(R.string.permissions_weather_location_rationale)
        assertTrue(HomeUi.advanceUntil { TestLauncher.shownText(activity.window.decorView, rationale) != null })

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locations = shadowOf(app.getSystemService(LocationManager::class.java))
        locations.setLocationEnabled(true)
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        weather.chooseDynamicLocation(activity)
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = 52.51; longitude = 13.39; time = System.currentTimeMillis() }
        assertTrue(HomeUi.advanceUntil { locations.simulateLocation(fix); weather.getSavedLocation() != null })
        assertEquals(GeoPoint(52.51f, 13.39f), weather.getSavedLocation())
        assertTrue(weather.isDynamicLocation())
        assertEquals(app.getString(R.string.weather_hybrid_location, app.getText(R.string.settings_weather_location_dynamic), "Berlin"), weather.getLocationName())
    }
}
