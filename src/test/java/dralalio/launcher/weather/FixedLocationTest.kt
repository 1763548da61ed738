package dralalio.launcher.weather

import android.view.inputmethod.EditorInfo
import android.widget.EditText
import dralalio.launcher.R
import dralalio.launcher.TestLauncher
import dralalio.launcher.settings.SettingsViews
import dralalio.launcher.ui.HomeUi
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [TestGeocoder::class])
class FixedLocationTest {
    @Test
    fun theCityDialogLooksTheNameUpConfirmsTheAddressAndStoresIt() {
        TestGeocoder.place("Lyon", "69000 Lyon, France", 45.76, 4.84)
        val activity = HomeUi.openHome()
        val weather = activity.appComponent().weather
        val root = activity.window.decorView

        // The location choice is Pro: the test begins behind it, with the city dialog of its "fixed" row.
        weather.showLocationDialog(activity)
        assertTrue(HomeUi.advanceUntil { activity.findViewById<EditText>(R.id.city_field) != null })
        activity.findViewById<EditText>(R.id.city_field).apply { setText("lyon") }.onEditorAction(EditorInfo.IME_ACTION_GO)
        assertTrue(HomeUi.advanceUntil { TestLauncher.shownText(root, "69000 Lyon, France") != null })

        SettingsViews.clickText(root, TestLauncher.app.getText(R.string.och_confirm))
        assertEquals(GeoPoint(45.76f, 4.84f), weather.getSavedLocation())
        assertEquals("Lyon", weather.getLocationName())
    }
}
