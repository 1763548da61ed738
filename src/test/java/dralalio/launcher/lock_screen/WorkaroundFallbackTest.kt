package dralalio.launcher.lock_screen

import android.preference.PreferenceManager
import dralalio.launcher.R
import dralalio.launcher.TestLauncher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.coroutines.Continuation

@RunWith(RobolectricTestRunner::class)
class WorkaroundFallbackTest {
    @Test
    @Suppress("DEPRECATION", "UNCHECKED_CAST")
    fun withTheWorkaroundOnAndNoRootShellTheLockFallsBackToTheAccessibilityDialog() {
        LockScreenTesting.enableLockAction()
        PreferenceManager.getDefaultSharedPreferences(TestLauncher.app).edit()
            .putBoolean("dralalio.launcher.key.USE_LOCK_SCREEN_WORKAROUND", true).commit()
        val activity = LockScreenTesting.openHome()
        val manager = activity.appComponent().lockScreenManager

        // The lock action is Pro and nothing here passes that check: the test begins behind it, with the piece tryLock
        // launches for the workaround. It sends the power key through `su`, which this machine lacks.
        val workaround = Class.forName("dralalio.launcher.lock_screen.LockScreenManager\$tryLock\$1\$1").declaredConstructors
            .single().apply { isAccessible = true }.newInstance(manager, null) as suspend CoroutineScope.() -> Unit
        activity.appComponent().launch(block = workaround)

        val title = TestLauncher.app.getText(R.string.dialog_lock_screen_enable_accessibility_title)
        TestLauncher.waitFor { LockScreenTesting.dialogTitle(activity) == title }
        assertEquals(title, LockScreenTesting.dialogTitle(activity))
    }
}
