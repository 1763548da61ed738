package dralalio.launcher.lock_screen

import android.preference.PreferenceManager
import app.purchase.PurchaseModel
import dralalio.launcher.R
import dralalio.launcher.TestLauncher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LockWorkaroundFallbackTest {
    @Test
    @Suppress("DEPRECATION")
    fun withTheRootWorkaroundOnAndNoRootTheLockFallsBackToTheAccessibilityDialog() {
        LockScreenTesting.enableLockAction()
        PreferenceManager.getDefaultSharedPreferences(TestLauncher.app).edit()
            .putBoolean("dralalio.launcher.key.USE_LOCK_SCREEN_WORKAROUND", true).commit()
        val activity = LockScreenTesting.openHome()
        activity.appComponent().purchaseModel.onPurchaseUpdated(PurchaseModel.PurchaseState(isPurchased = true, isPending = false))
        val service = LockScreenTesting.connectService()

        // The power key goes through `su`; here no root shell runs `input`, so the job fails.
        LockScreenTesting.tapLockAction(activity)
        val title = TestLauncher.app.getText(R.string.dialog_lock_screen_enable_accessibility_title)
        assertTrue(TestLauncher.waitFor(30) { LockScreenTesting.dialogTitle(activity) == title })
        assertEquals(emptyList<Int>(), shadowOf(service).globalActionsPerformed)
    }
}
