package dralalio.launcher.purchase

import android.preference.PreferenceManager
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import app.purchase.PurchaseModel
import dralalio.launcher.TestLauncher
import dralalio.launcher.backend.PurchaseServer
import dralalio.launcher.settings.SecretCommandHelper
import dralalio.launcher.ui.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RestorePurchasesTest {
    @Test
    fun restoreFindsNoneThenAPurchaseTheServerRefuses() {
        PurchaseServer.start().use { server ->
            PreferenceManager.getDefaultSharedPreferences(TestLauncher.app).edit()
                .putString(PurchaseModel.KEY_SERVER_URL, server.baseUrl()).commit()
            val activity = Robolectric.buildActivity(HomeActivity::class.java, TestLauncher.homeIntent()).setup().get()
            val host = activity.appComponent()
            val commands = SecretCommandHelper(activity, host)

            assertTrue(commands.runCommand("restorepurchases"))
            assertTrue(TestLauncher.waitFor { ShadowToast.showedToast("No purchases found") })
            assertTrue(offMain { host.database.billingStore().getAll() }.isEmpty())

            BillingClient.Store.offer(SkuDetails(
                """{"productId":"1.sub.pro.yearly","type":"subs","price":"€19.99","price_amount_micros":19990000,""" +
                    """"price_currency_code":"EUR","subscriptionPeriod":"P1Y"}"""))
            BillingClient.Store.own(Purchase("token-9", listOf("1.sub.pro.yearly"), 1_600_000_000_000L, "GPA.9",
                Purchase.PurchaseState.PURCHASED, true, true))
            ShadowToast.reset()
            assertTrue(commands.runCommand("restore"))

            assertTrue(TestLauncher.waitFor { ShadowToast.showedToast("Your purchase could not be confirmed") })
            assertTrue(server.requests().single().contains("token-9"))
            assertEquals(listOf("token-9"), offMain { host.database.billingStore().getAll() }.map { it.purchaseToken })
            assertFalse(host.purchaseModel.pendingPurchase.isActive())
            assertFalse(host.featureAccess.isGranted())
        }
    }
}
