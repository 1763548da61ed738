package dralalio.launcher.settings

import androidx.appcompat.app.AppCompatDelegate
import app.purchase.ThemingManager
import dralalio.launcher.R
import dralalio.launcher.TestLauncher
import dralalio.launcher.settings.SettingsViews.clickRow
import dralalio.launcher.settings.SettingsViews.clickText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ThemingDialogsTest {
    /** The live settings activity the launcher knows. */
    private fun settingsOf(host: dralalio.launcher.core.LauncherHost): SettingsActivity? {
        var found: SettingsActivity? = null
        host.activities.forEachActivity { ref -> (ref.get() as? SettingsActivity)?.takeUnless { it.isDestroyed }?.let { found = it } }
        return found
    }

    @Test
    fun backgroundAndTextDialogsStoreTheChoiceAndTheNightModeRecreatesTheActivity() {
        val home = SettingsViews.openHome()
        val host = home.appComponent()
        val start = SettingsViews.openSettings(home)
        assertEquals(home.getColor(R.color.text_on_wallpaper), SettingsViews.homeText(host).currentTextColor)
        clickRow(start, start.getString(R.string.pref_title_look))

        clickRow(start, start.getString(R.string.pref_title_text))
        clickText(start.window.decorView, start.getString(R.string.black))
        assertEquals(2, host.preferences.getInt("dralalio.launcher.key.DARK_TEXT_MODE", 0))
        assertTrue(host.themingManager.isDarkText)
        // the activities are made anew: home's text is black on the wallpaper now
        TestLauncher.waitFor { settingsOf(host) !== start }
        assertEquals(home.getColor(R.color.dark_text_on_wallpaper), SettingsViews.homeText(host).currentTextColor)
        val settings = settingsOf(host)!!
        clickRow(settings, settings.getString(R.string.pref_title_look))

        clickRow(settings, settings.getString(R.string.pref_title_background))
        clickText(settings.window.decorView, settings.getString(R.string.menu_settings_dark_background_mode_on))
        assertEquals(2, host.preferences.getInt("dralalio.launcher.key.DARK_BACKGROUND_MODE", 0))
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        // the night mode recreates the settings activity in the dark theme
        TestLauncher.waitFor { settingsOf(host) !== settings }
        TestLauncher.waitFor(1) { false } // the night mode recreates home too; dialogs show in the host's current activity
        val dark = settingsOf(host)!!
        assertNotSame(settings, dark)
        assertTrue(ThemingManager.isNightMode(dark))

        clickRow(dark, dark.getString(R.string.pref_title_look))
        clickRow(dark, dark.getString(R.string.pref_title_background))
        clickText(host.activity!!.window.decorView, dark.getString(R.string.useBlack))
        assertTrue(host.preferences.getBoolean("dralalio.launcher.key.USE_BLACK_AS_DARK_THEME", false))
        assertEquals(R.style.AppTheme_Black, host.themingManager.themeResId)
        assertEquals(2, host.preferences.getInt("dralalio.launcher.key.DARK_BACKGROUND_MODE", 0))
    }
}
