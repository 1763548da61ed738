package dralalio.launcher.settings

import android.content.Intent
import android.provider.Settings
import android.widget.TextView
import dralalio.launcher.R
import dralalio.launcher.TestLauncher
import dralalio.launcher.dialog.DialogContentView
import dralalio.launcher.settings.SettingsViews.clickRow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.security.Permission

@RunWith(RobolectricTestRunner::class)
class SettingsLinksTest {
    private fun next(): Intent = shadowOf(TestLauncher.app).nextStartedActivity

    @Test
    fun communityAndAboutRowsStartTheIntentsTheyBuildAndRestartStartsTheLauncherAnew() {
        val home = SettingsViews.openHome()
        val settings = SettingsViews.openSettings(home)
        while (shadowOf(TestLauncher.app).nextStartedActivity != null) Unit

        clickRow(settings, settings.getString(R.string.pref_community))
        clickRow(settings, settings.getString(R.string.pref_twitter))
        next().let {
            assertEquals(Intent.ACTION_VIEW, it.action)
            assertEquals(settings.getString(R.string.twitter_link), it.dataString)
        }
        clickRow(settings, settings.getString(R.string.pref_share))
        assertTrue(next().action in listOf(Intent.ACTION_SEND, Intent.ACTION_CHOOSER))
        // credits: a dialog titled so, with the translators and the licences
        clickRow(settings, settings.getString(R.string.title_credits))
        val credits = (settings.getDialog() as DialogContentView).rootView
        assertNotNull(TestLauncher.shownText(credits, settings.getString(R.string.title_credits)))
        assertTrue(SettingsViews.all(credits).any { it is TextView && it.text.startsWith(settings.getString(R.string.translator)) })
        settings.getDialog()!!.hide()
        TestLauncher.waitFor { settings.getDialog() == null }
        settings.onBackPressed()
        TestLauncher.waitFor(1) { false }

        clickRow(settings, settings.getString(R.string.settings_screen_advanced))
        clickRow(settings, settings.getString(R.string.settings_screen_app_info))
        next().let {
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, it.action)
            assertEquals("package:dralalio.launcher", it.dataString)
        }
        clickRow(settings, settings.getString(R.string.title_changelog))
        assertEquals(settings.getString(R.string.changelog_url), next().dataString)
        clickRow(settings, settings.getString(R.string.title_settings_set_launcher))
        assertEquals(Settings.ACTION_HOME_SETTINGS, next().action)

        // the restart starts the home activity in a new task and ends the process
        val exits = ArrayList<Int>()
        val previous = System.getSecurityManager()
        @Suppress("DEPRECATION")
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) {
                exits.add(status)
                throw SecurityException("exit $status")
            }
        })
        try {
            clickRow(settings, settings.getString(R.string.launcher_restart_title))
        } catch (e: SecurityException) {
        } finally {
            @Suppress("DEPRECATION")
            System.setSecurityManager(previous)
        }
        assertEquals(listOf(0), exits)
        next().let {
            assertTrue(it.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
            assertEquals("dralalio.launcher.ui.HomeActivity", it.component?.className)
        }
    }
}
