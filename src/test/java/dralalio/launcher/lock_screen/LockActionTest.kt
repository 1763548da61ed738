package dralalio.launcher.lock_screen

import android.accessibilityservice.AccessibilityService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LockActionTest {
    @Test
    fun withTheServiceConnectedTheLockBehindTheProCheckLocksTheScreen() {
        LockScreenTesting.enableLockAction()
        LockScreenTesting.openHome()
        val service = LockScreenTesting.connectService()

        // The lock action is Pro and nothing here passes that check: the test begins behind it, where tryLock asks
        // the connected service to lock.
        LockScreenService.getInstance()!!.lockScreen()

        assertEquals(listOf(AccessibilityService.GLOBAL_ACTION_LOCK_SCREEN), shadowOf(service).globalActionsPerformed)
    }
}
