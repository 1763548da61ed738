package dralalio.launcher.purchase

import android.preference.PreferenceManager
import app.purchase.PurchaseItem
import app.purchase.PurchaseModel
import dralalio.launcher.TestLauncher
import dralalio.launcher.backend.PurchaseServer
import dralalio.launcher.settings.SecretCommandHelper
import dralalio.launcher.ui.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PurchaseCommandsTest {
    @Test
    fun clearPurchasesDropsTheStoredConfirmationsAndTheRefusingServerLeavesProLocked() {
        PurchaseServer.start().use { server ->
            PreferenceManager.getDefaultSharedPreferences(TestLauncher.app).edit()
                .putString(PurchaseModel.KEY_SERVER_URL, server.baseUrl()).commit()
            val activity = Robolectric.buildActivity(HomeActivity::class.java, TestLauncher.homeIntent()).setup().get()
            val host = activity.appComponent()
            val store = host.database.billingStore()
            offMain { store.insertAll(listOf(
                PurchaseItem("token-1", "1.sub.pro.yearly", 1_600_000_000_000L, "GPA.1", "not-a-token", 0),
                PurchaseItem("token-2", "0.iap.pro.lifetime", 1_600_000_100_000L, "GPA.2", null, PurchaseModel.FLAG_PENDING)
            )) }

            assertTrue(SecretCommandHelper(activity, host).runCommand("clearpurchases"))

            assertTrue(TestLauncher.waitFor { server.requests().size == 2 })
            assertTrue(TestLauncher.waitFor { host.purchaseModel.purchaseHistory.size == 2 })
            val rows = offMain { store.getAll() }.sortedBy { it.purchaseTime }
            assertNull(rows[0].jwt)
            assertEquals(0, rows[1].flags)
            // The check sends the store's token and SKU and this device's id.
            val body = server.requests().first { "token-1" in it }
            assertTrue(body, "\"purchaseToken\":\"token-1\"" in body && "\"sku\":\"1.sub.pro.yearly\"" in body)
            assertTrue(body, "\"deviceId\":" in body)
            assertFalse(host.purchaseModel.pendingPurchase.isPurchased)
            assertFalse(host.featureAccess.isGranted())
            assertFalse(host.purchaseModel.purchaseHistory.any { it.isActive() })
        }
    }
}
