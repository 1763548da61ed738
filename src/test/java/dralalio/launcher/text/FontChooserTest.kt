package dralalio.launcher.text

import dralalio.launcher.R
import dralalio.launcher.TestLauncher
import dralalio.launcher.settings.SettingsViews
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FontChooserTest {
    @Test
    fun chooserListsFontsAndRobotoIsStoredAndRestartsSettings() {
        val settings = FontScreens.openChooser()
        val host = settings.appComponent()
        listOf(R.string.font_system_default, R.string.font_roboto_modern, R.string.font_roboto)
            .forEach { assertNotNull(TestLauncher.shownText(settings.window.decorView, settings.getString(it))) }

        SettingsViews.clickText(settings.window.decorView, settings.getString(R.string.font_roboto))
        assertEquals(3, host.preferences.getInt("dralalio.launcher.key.FONT_TYPE", 0))
        assertTrue(TestLauncher.waitFor { settings.isDestroyed })
        // home, made anew as well, shows its texts in the chosen font
        assertSame(host.fontManager.fontSet.selectTypeface(styled = false, bold = false), SettingsViews.homeText(host).typeface)
    }
}
