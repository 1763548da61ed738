package dralalio.launcher.purchase

import android.preference.PreferenceManager
import app.purchase.PurchaseModel
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import dralalio.launcher.TestLauncher
import dralalio.launcher.backend.PurchaseServer
import dralalio.launcher.settings.SettingsViews
import dralalio.launcher.stream.FeedScreen
import dralalio.launcher.weather.WeatherTesting
import example.demohome.FeedServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PaidUserTest {
    @Test
    fun aPaidUserStaysProWhenTheServerRefusesTheSettingsCheckAndSeesTheFeed() {
        PurchaseServer.start().use { server ->
            PreferenceManager.getDefaultSharedPreferences(TestLauncher.app).edit()
                .putString(PurchaseModel.KEY_SERVER_URL, server.baseUrl()).commit()
            BillingClient.Store.offer(product("1.sub.pro.yearly", "subs", "€14.99", 14_990_000, "P1Y"))
            BillingClient.Store.own(Purchase("t-pro", listOf("1.sub.pro.yearly"), 1L, "GPA.1",
                Purchase.PurchaseState.PURCHASED, true, true))
            val home = SettingsViews.openHome()
            val host = home.appComponent()
            WeatherTesting.confirmPurchase(host)
            val token = host.purchaseModel.signInToken!!

            // the settings check the store's purchase again: it goes with its token, which stays when refused
            SettingsViews.openSettings(home)
            assertTrue(TestLauncher.waitFor { server.requests().any { token in it } })
            assertEquals(listOf(token), offMain { host.database.billingStore().getAll() }.map { it.jwt })
            assertFalse(TestLauncher.waitFor(2) { !host.featureAccess.isGranted() })

            // the community feed connects for a paid user too
            FeedServer().use { feed ->
                feed.addPost(FeedScreen.post(1, "Welcome", 1_800_000_000_000))
                val stream = FeedScreen.open(feed)
                assertTrue(TestLauncher.waitFor { "Welcome" in FeedScreen.rows(stream) })
            }
        }
    }
}
