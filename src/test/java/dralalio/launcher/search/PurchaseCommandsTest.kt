package dralalio.launcher.search

import app.purchase.PurchaseModel
import dralalio.launcher.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PurchaseCommandsTest {
    @Test
    fun purchaseCommandsNeverUnlockPro() {
        SearchFixtures.installApps("org.example.mail" to "Mail")
        val activity = SearchFixtures.openHome(1)
        val purchases = activity.appComponent().purchaseModel
        val unavailable = activity.getString(R.string.purchase_unavailable)
        SearchFixtures.openSearch(activity)

        assertEquals("\uD83D\uDCA1", SearchFixtures.runCommand(activity, "/pro0"))
        assertTrue(ShadowToast.showedToast(unavailable))
        assertFalse(purchases.pendingPurchase.isPro())
        assertEquals("\uD83D\uDCA1", SearchFixtures.runCommand(activity, "/restorepurchases"))
        assertTrue(ShadowToast.showedToast(unavailable))
        assertFalse(purchases.pendingPurchase.isPro())

        // the test's own call reports a purchase; refreshpurchases forgets it
        purchases.onPurchaseUpdated(PurchaseModel.PurchaseState(isPurchased = true, isPending = false))
        assertTrue(purchases.pendingPurchase.isPro())
        SearchFixtures.runCommand(activity, "/refreshpurchases")
        assertFalse(purchases.pendingPurchase.isPro())
        assertTrue(purchases.purchaseHistory.isEmpty())

        SearchFixtures.runCommand(activity, "/ignoreinvalidpurchases")
        purchases.onPurchaseUpdated(PurchaseModel.PurchaseState(isPurchased = true, isPending = false))
        SearchFixtures.runCommand(activity, "/pro0")
        assertFalse(purchases.pendingPurchase.isPro())

        SearchFixtures.runCommand(activity, "/clearpurchases")
        SearchFixtures.runCommand(activity, "/orders")
        assertNotNull(SearchFixtures.waitForText(activity, "No purchases"))
    }
}
