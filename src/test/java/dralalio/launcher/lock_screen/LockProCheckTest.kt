package dralalio.launcher.lock_screen

import dralalio.launcher.R
import dralalio.launcher.TestLauncher
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LockProCheckTest {
    @Test
    fun unpaidTheLockActionShowsTheProPromptAndDoesNotLock() {
        LockScreenTesting.enableLockAction()
        val activity = LockScreenTesting.openHome()
        val service = LockScreenTesting.connectService()

        LockScreenTesting.tapLockAction(activity)

        assertEquals(TestLauncher.app.getText(R.string.lock_screen_button), LockScreenTesting.dialogTitle(activity))
        assertEquals(emptyList<Int>(), shadowOf(service).globalActionsPerformed)
        assertEquals(false, activity.appComponent().lockScreenManager.tryLock())
        assertEquals(emptyList<Int>(), shadowOf(service).globalActionsPerformed)
    }
}
