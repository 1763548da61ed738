package dralalio.launcher.settings

import dralalio.launcher.R
import dralalio.launcher.settings.SettingsViews.clickRow
import dralalio.launcher.settings.SettingsViews.titles
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LookSettingsTest {
    @Test
    fun scrollbarAndLabelSwitchesWriteTheirPreferenceAndTheHomeScreenFollows() {
        val home = SettingsViews.openHome()
        val host = home.appComponent()
        val settings = SettingsViews.openSettings(home)
        clickRow(settings, settings.getString(R.string.pref_title_look))

        clickRow(settings, settings.getString(R.string.hide_scrollbar_title))
        assertTrue(host.preferences.getBoolean("dralalio.launcher.key.HIDE_SCROLLBAR_IN_HOME", false))
        assertEquals(false, host.scrollbarPresenter.visible.value)

        val labels = listOf(R.string.pref_show_labels, R.string.hide_icons_title).map { settings.getString(it) }
            .first { it in titles(settings) }
        assertFalse(host.homeController.hideDesktopLabels)
        clickRow(settings, labels)
        assertTrue(host.preferences.getBoolean("dralalio.launcher.key.HIDE_DESKTOP_LABELS", false))
        assertTrue(host.homeController.hideDesktopLabels)
        clickRow(settings, labels)
        assertFalse(host.preferences.getBoolean("dralalio.launcher.key.HIDE_DESKTOP_LABELS", true))
        assertFalse(host.homeController.hideDesktopLabels)
    }
}
