package dralalio.launcher.sesame

import android.widget.CompoundButton
import android.widget.TextView
import app.purchase.SesameIntegration
import dralalio.launcher.R
import dralalio.launcher.TestLauncher
import dralalio.launcher.settings.SettingsActivity
import dralalio.launcher.settings.SettingsViews
import dralalio.launcher.settings.SettingsViews.clickRow
import dralalio.launcher.settings.SettingsViews.clickText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SesameConsentTest {
    private fun switchOn(settings: SettingsActivity): Boolean =
        SettingsViews.row(settings, settings.getString(R.string.integrate_sesame))!!.findViewById<CompoundButton>(android.R.id.checkbox).isChecked

    @Test
    fun theSesameSwitchAsksThroughTheConsentDialogWhoseAnswerSetsTheIntegration() {
        TestSesame.install()
        val home = SettingsViews.openHome()
        val host = home.appComponent()
        assertTrue(TestLauncher.waitFor { SesameIntegration.isConnected() })
        val settings = SettingsViews.openSettings(home)
        clickRow(settings, settings.getString(R.string.features))
        clickRow(settings, settings.getString(R.string.integrate_title))
        assertTrue(switchOn(settings))

        // off: the dialog in its disable mode; "No" turns the integration off
        clickRow(settings, settings.getString(R.string.integrate_sesame))
        assertNotNull(settings.getDialog())
        assertTrue(switchOn(settings)) // until the dialog answers
        clickText(settings.window.decorView, settings.getString(R.string.action_no))
        assertFalse(host.integrations.isSesameEnabled())
        assertFalse(host.preferences.getBoolean("isIntegrationEnabled", true))
        assertFalse(switchOn(settings))

        // on: the consent text; "Yes" turns it on
        clickRow(settings, settings.getString(R.string.integrate_sesame))
        val dialog = settings.window.decorView
        assertTrue(SettingsViews.all(dialog).filterIsInstance<TextView>()
            .any { it.text.startsWith(settings.getString(R.string.sesame_body)) })
        clickText(dialog, settings.getString(R.string.action_yes))
        assertTrue(host.integrations.isSesameEnabled())
        assertEquals(true, host.preferences.getBoolean("isIntegrationEnabled", false))
        assertTrue(switchOn(settings))
    }
}
