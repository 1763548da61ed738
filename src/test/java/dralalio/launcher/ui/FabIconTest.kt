package dralalio.launcher.ui

import dralalio.launcher.R
import dralalio.launcher.settings.SettingsViews
import dralalio.launcher.settings.SettingsViews.clickRow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FabIconTest {
    @Test
    fun theGoogleButtonSwitchedInTheFeaturesShowsOrTakesItsIconOnTheHomePagesFab() {
        val home = SettingsViews.openHome()
        val icon = { shadowOf(home.fab.drawable).createdFromResId }
        assertEquals(R.drawable.default_icon, icon())
        // the wallpaper gives no second colour here: the icon is still drawn in another colour than the button
        assertNotEquals(home.fab.backgroundTintList!!.defaultColor, home.fab.imageTintList!!.defaultColor)
        val settings = SettingsViews.openSettings(home)
        clickRow(settings, settings.getString(R.string.features))
        clickRow(settings, settings.getString(R.string.google_double_tap_preference))
        assertEquals(R.drawable.search_bar_round, icon())
        clickRow(settings, settings.getString(R.string.google_double_tap_preference))
        assertEquals(R.drawable.default_icon, icon())
    }
}
