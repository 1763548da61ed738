package dralalio.launcher.purchase

import android.provider.Settings
import android.util.Base64
import app.purchase.BillingPeriod
import app.purchase.PurchaseItem
import com.android.billingclient.api.BillingClient
import dralalio.launcher.TestLauncher
import dralalio.launcher.core.LauncherApplication
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PurchaseRulesTest {
    /** An unsigned token with [subject] that expires at [expiresAt] (epoch seconds). */
    private fun token(subject: String, expiresAt: Long): String {
        fun part(json: String) = Base64.encodeToString(json.toByteArray(), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        return part("""{"alg":"none"}""") + "." + part("""{"sub":"$subject","exp":$expiresAt}""") + ".x"
    }

    @Test
    fun storedTokensThatAreExpiredOrForAnotherDeviceLeaveProLockedAndTrialsAndPlansReadFromTheStore() {
        val host = LauncherApplication.getOrCreateComponent(TestLauncher.app)
        val model = host.purchaseModel
        val device = Settings.Secure.getString(TestLauncher.app.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        val now = System.currentTimeMillis() / 1000
        offMain {
            host.database.billingStore().insertAll(listOf(
                PurchaseItem("t-expired", "1.sub.pro.yearly", 1L, "GPA.1", token(device, now - 60), 0),
                PurchaseItem("t-other", "0.iap.pro.lifetime", 2L, "GPA.2", token("another-device", now + 3600), 0),
                PurchaseItem("t-garbled", "1.sub.pro.monthly", 3L, "GPA.3", "garbled", 0)
            ))
        }
        model.loadPurchases()
        assertTrue(TestLauncher.waitFor { model.purchaseHistory.size == 3 })
        assertFalse(model.purchaseHistory.any { it.isPurchased })
        assertFalse(model.pendingPurchase.isActive())
        assertNull(model.activePlan())

        // Free trial days come from the store's periods (PromoOfferManager knows 14, 30, 60 and 61).
        BillingClient.Store.offer(
            product("t.week", "subs", "€1", 1, "P1M", trial = "P1W"),
            product("t.two.weeks", "subs", "€1", 1, "P1M", trial = "P2W"),
            product("t.month", "subs", "€1", 1, "P1Y", trial = "P4W2D"),
            product("t.two.months", "subs", "€1", 1, "P1Y", trial = "P8W5D"),
            product("t.none", "subs", "€1", 1, "P1Y")
        )
        var queried = false
        host.launch {
            model.querySkuDetails(listOf("t.week", "t.two.weeks", "t.month", "t.two.months", "t.none"))
            queried = true
        }
        assertTrue(TestLauncher.waitFor { queried })
        assertEquals(listOf(7, 14, 30, 61, null),
            listOf("t.week", "t.two.weeks", "t.month", "t.two.months", "t.none").map { model.parseFreeTrialDays(it) })
        assertNull(model.parseFreeTrialDays("not.sold"))

        assertEquals(BillingPeriod.MONTHLY, model.periodOf("1.sub.pro.monthly"))
        assertEquals(BillingPeriod.YEARLY, model.periodOf("3.sub.pro.yearly"))
        assertEquals(BillingPeriod.LIFETIME, model.periodOf("1.iap.pro.lifetime"))
    }
}
