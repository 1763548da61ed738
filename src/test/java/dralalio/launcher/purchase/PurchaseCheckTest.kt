package dralalio.launcher.purchase

import android.preference.PreferenceManager
import app.purchase.PurchaseModel
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import dralalio.launcher.TestLauncher
import dralalio.launcher.backend.PurchaseServer
import dralalio.launcher.purchase.ui.PurchaseProActivity
import dralalio.launcher.settings.SecretCommandHelper
import dralalio.launcher.settings.SettingsViews
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PurchaseCheckTest {
    @Test
    fun openingSettingsChecksTheStorePurchasesAndPro0RunsTheQuickPurchaseFlow() {
        PurchaseServer.start().use { server ->
            PreferenceManager.getDefaultSharedPreferences(TestLauncher.app).edit()
                .putString(PurchaseModel.KEY_SERVER_URL, server.baseUrl()).commit()
            BillingClient.Store.offer(product("1.sub.pro.yearly", "subs", "€14.99", 14_990_000, "P1Y"))
            BillingClient.Store.own(Purchase("token-5", listOf("1.sub.pro.yearly"), 1_600_000_000_000L, "GPA.5",
                Purchase.PurchaseState.PURCHASED, true, true))
            val home = SettingsViews.openHome()
            val host = home.appComponent()

            // Opening the settings checks the store's purchases again: the server refuses this one.
            SettingsViews.openSettings(home)
            assertTrue(TestLauncher.waitFor { server.requests().any { "token-5" in it } })
            assertEquals(listOf("token-5"), offMain { host.database.billingStore().getAll() }.map { it.purchaseToken })
            assertFalse(host.featureAccess.isGranted())

            // /pro0: the store's purchase flow for the pending product, then the Pro screen; no purchase comes back.
            assertTrue(SecretCommandHelper(home, host).runCommand("pro0"))
            assertTrue(TestLauncher.waitFor { BillingClient.Store.launchedFlows().isNotEmpty() })
            assertEquals(listOf("1.sub.pro.yearly"), BillingClient.Store.launchedFlows().map { it.sku })
            assertEquals(PurchaseProActivity::class.java.name, shadowOf(TestLauncher.app).nextStartedActivity?.component?.className)
            assertFalse(host.purchaseModel.pendingPurchase.isPurchased)
            assertFalse(host.featureAccess.isGranted())
        }
    }
}
