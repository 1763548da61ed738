package dralalio.launcher.settings

import android.content.res.Configuration
import app.purchase.ThemingManager
import dralalio.launcher.TestLauncher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The text and night-mode rules the launcher's other activities read without the host. */
@RunWith(RobolectricTestRunner::class)
class ThemingRulesTest {
    @Suppress("DEPRECATION")
    private val prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(TestLauncher.app)

    private fun darkText(mode: Int, wallpaperDarkText: Boolean): Boolean {
        prefs.edit().putInt("dralalio.launcher.key.DARK_TEXT_MODE", mode)
            .putBoolean("dralalio.launcher.key.WALLPAPER_DARK_TEXT", wallpaperDarkText).commit()
        return ThemingManager.isDarkText(TestLauncher.app)
    }

    @Test
    fun textModeFollowsTheWallpaperOnlyInAutoMode() {
        assertEquals(listOf(true, false), listOf(true, false).map { darkText(0, it) })
        assertEquals(listOf(false, false), listOf(true, false).map { darkText(1, it) })
        assertEquals(listOf(true, true), listOf(true, false).map { darkText(2, it) })
    }

    @Test
    fun nightModeIsReadFromAnActivityConfigurationNotTheApplication() {
        assertThrows(IllegalArgumentException::class.java) { ThemingManager.isNightMode(TestLauncher.app) }
        val night = Configuration(TestLauncher.app.resources.configuration).apply {
            uiMode = (uiMode and Configuration.UI_MODE_NIGHT_MASK.inv()) or Configuration.UI_MODE_NIGHT_YES
        }
        assertEquals(true, ThemingManager.isNightMode(TestLauncher.app.createConfigurationContext(night)))
    }
}
