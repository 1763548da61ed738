package dralalio.launcher.onboarding

import android.Manifest
import android.content.pm.PackageManager
import android.provider.Settings
import android.view.View
import dralalio.launcher.R
import dralalio.launcher.TestLauncher
import dralalio.launcher.dialog.DialogContentView
import dralalio.launcher.ui.HomeUi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PermissionDeniedTest {
    @Test
    fun deniedLocationShowsDialogThatOpensAppSettings() {
        val activity = HomeUi.openHome()
        val host = activity.appComponent()
        val location = Manifest.permission.ACCESS_FINE_LOCATION
        var answered: Any? = null
        fun deny() {
            assertTrue(HomeUi.advanceUntil(10) { shadowOf(activity).lastRequestedPermission.let { it != null && it !== answered } })
            val request = shadowOf(activity).lastRequestedPermission
            answered = request
            assertTrue(location in request.requestedPermissions)
            activity.onRequestPermissionsResult(request.requestCode, arrayOf(location), intArrayOf(PackageManager.PERMISSION_DENIED))
        }

        host.weather.callChooseDynamicLocation(activity)
        deny()
        assertTrue(HomeUi.advanceUntil(10) { activity.getDialog() is DialogContentView })
        val dialog = activity.getDialog() as DialogContentView
        assertTrue(HomeUi.texts(dialog.rootView).contains(activity.getString(R.string.permissions_weather_location_rationale)))

        dialog.rootView.findViewById<View>(R.id.moveOne).performClick()
        deny()
        assertTrue(HomeUi.advanceUntil(10) { activity.getDialog() == null })
        val settings = shadowOf(TestLauncher.app).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals(TestLauncher.app.packageName, settings.data?.schemeSpecificPart)
    }
}
