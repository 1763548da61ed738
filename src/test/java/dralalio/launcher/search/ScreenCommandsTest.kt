package dralalio.launcher.search

import android.view.View
import dralalio.launcher.R
import dralalio.launcher.TestLauncher
import dralalio.launcher.savesystem.SaveSystem
import dralalio.launcher.settings.DemoHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ScreenCommandsTest {
    private class Exit : SecurityException()

    @Test
    @Suppress("DEPRECATION")
    fun screenshotDemoAndCharacterBundlingChangeWhatTheHomeScreenShows() {
        SearchFixtures.installApps("org.example.mail" to "Mail")
        val activity = SearchFixtures.openHome(1)
        val prefs = activity.appComponent().preferences
        SearchFixtures.openSearch(activity)

        // The screenshot frame goes over the home screen (a tap on it saves the screen).
        SearchFixtures.runCommand(activity, "/screenshot")
        assertNotNull(activity.findViewById<View>(R.id.screenshot_preview))
        SearchFixtures.runCommand(activity, "/screenshot") // the second time takes the frame away
        assertNull(activity.findViewById<View>(R.id.screenshot_preview))

        assertFalse(DemoHost.isDemoMode)
        SearchFixtures.runCommand(activity, "/demo")
        assertTrue(DemoHost.isDemoMode)

        // Character bundling is on by default: the command turns it off, then on again, and restarts each time.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkExit(status: Int) = throw Exit()
            override fun checkPermission(perm: java.security.Permission) {}
        })
        fun restarted() = try { ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); false } catch (e: Exit) { true }
        try {
            SearchFixtures.runCommand(activity, "/bundlecharacters")
            assertTrue(ShadowToast.showedToast(activity.getString(R.string.data_saver_payment_button_disabled)))
            assertTrue(restarted())
            assertFalse(prefs.getBoolean(SaveSystem.CHARACTER_BUNDLING_KEY, true))
            SearchFixtures.runCommand(activity, "/bundlecharacters")
            assertTrue(ShadowToast.showedToast("Character bundling enabled"))
            assertTrue(restarted())
        } finally {
            System.setSecurityManager(null)
        }
        assertTrue(prefs.getBoolean(SaveSystem.CHARACTER_BUNDLING_KEY, false))
        assertEquals(activity.packageName, shadowOf(TestLauncher.app).nextStartedActivity.component?.packageName)
    }
}
