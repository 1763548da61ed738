package dralalio.launcher.settings

import android.widget.TextView
import dralalio.launcher.R
import dralalio.launcher.settings.SettingsViews.clickRow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProSwitchTest {
    @Test
    fun proOnlySwitchesStayOffWhileUnpaidAndAskForPro() {
        val home = SettingsViews.openHome()
        val host = home.appComponent()
        val settings = SettingsViews.openSettings(home)
        clickRow(settings, settings.getString(R.string.features))
        val title = settings.getString(R.string.lock_screen_button)

        clickRow(settings, title)
        assertFalse(host.preferences.getBoolean("dralalio.launcher.key.LOCK_SCREEN_ACTION_ENABLED", false))
        val prompt = settings.getDialog()
        assertNotNull("no Pro prompt", prompt)
        assertTrue(prompt!!.model is dralalio.launcher.dialog.ConfirmDialog)
        assertEquals(2, SettingsViews.all(settings.window.decorView).filterIsInstance<TextView>()
            .count { it.isShown && it.text.toString() == title })
        val row = SettingsViews.row(settings, title)!!
        assertFalse(row.findViewById<android.widget.CompoundButton>(android.R.id.checkbox)
            ?.let { it.isChecked } ?: false)

        // the status-bar switch of the look page: the home screen keeps its status bar while unpaid
        settings.getDialog()!!.dismiss()
        settings.onBackPressed()
        dralalio.launcher.TestLauncher.waitFor(1) { false }
        clickRow(settings, settings.getString(R.string.pref_title_look))
        clickRow(settings, settings.getString(R.string.pref_title_show_status_bar))
        assertTrue(settings.getDialog()?.model is dralalio.launcher.dialog.ConfirmDialog)
        assertFalse(host.preferences.getBoolean("dralalio.launcher.key.HIDE_STATUS_BAR", false))
        assertFalse(home.isImmersiveMode())
    }
}
