package dralalio.launcher.lock_screen

import android.accessibilityservice.AccessibilityService
import app.purchase.PurchaseModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LockActionTest {
    @Test
    fun withTheServiceConnectedTheFabScreensLockRowLocksTheScreen() {
        LockScreenTesting.enableLockAction()
        val activity = LockScreenTesting.openHome()
        activity.appComponent().purchaseModel.onPurchaseUpdated(PurchaseModel.PurchaseState(isPurchased = true, isPending = false))
        val service = LockScreenTesting.connectService()

        LockScreenTesting.tapLockAction(activity)

        assertEquals(listOf(AccessibilityService.GLOBAL_ACTION_LOCK_SCREEN), shadowOf(service).globalActionsPerformed)
    }
}
