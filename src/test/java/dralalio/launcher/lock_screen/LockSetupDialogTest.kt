package dralalio.launcher.lock_screen

import android.content.ComponentName
import android.content.Intent
import android.provider.Settings
import dralalio.launcher.R
import dralalio.launcher.TestLauncher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LockSetupDialogTest {
    @Test
    fun withoutTheConnectedServiceTheLockOpensTheAccessibilitySettingsOrTheDontKillMyAppSite() {
        LockScreenTesting.enableLockAction()
        val activity = LockScreenTesting.openHome()
        val manager = activity.appComponent().lockScreenManager
        val app = TestLauncher.app
        val service = ComponentName(app, LockScreenService::class.java).flattenToString()

        // The lock action is Pro and nothing here passes that check: the test begins behind it, with the dialogs that
        // tryLock shows. The service is off: the dialog asks to turn it on and opens the accessibility settings at it.
        behindTheProCheck(manager, "showEnableLockDialog")
        assertEquals(app.getText(R.string.dialog_lock_screen_enable_accessibility_title), LockScreenTesting.dialogTitle(activity))
        LockScreenTesting.clickDialogButton(activity, app.getText(R.string.rewarded_allow))
        val settings = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, settings.action)
        assertEquals(service, settings.getStringExtra(":settings:fragment_args_key"))

        // Turned on but not connected (the system stopped the app): the dontkillmyapp page of the maker is offered.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, service)
        behindTheProCheck(manager, "showWorkaroundDialog")
        assertEquals(app.getText(R.string.dkma_title), LockScreenTesting.dialogTitle(activity))
        LockScreenTesting.clickDialogButton(activity, app.getText(R.string.dkma_open))
        val site = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, site.action)
        assertTrue(site.dataString, site.dataString!!.startsWith("https://dontkillmyapp.com/"))
    }

    private fun behindTheProCheck(manager: LockScreenManager, dialog: String) {
        LockScreenManager::class.java.getDeclaredMethod(dialog).apply { isAccessible = true }.invoke(manager)
        org.robolectric.shadows.ShadowLooper.idleMainLooper()
    }
}
