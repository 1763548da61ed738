package dralalio.launcher.purchase

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.purchase.EntryPoint
import com.android.billingclient.api.BillingClient
import dralalio.launcher.R
import dralalio.launcher.TestLauncher
import dralalio.launcher.purchase.ui.PurchaseProActivity
import dralalio.launcher.ui.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class SpecialOfferTest {
    @Test
    fun aSpecialOfferSetInRemoteConfigShowsWithItsPriceAndBuyingItLeavesProLocked() {
        val now = System.currentTimeMillis()
        BillingClient.Store.offer(
            product("1.sub.pro.yearly", "subs", "€14.99", 14_990_000, "P1Y"),
            product("0.iap.pro.lifetime", "inapp", "€29.99", 29_990_000, ""),
            product("5.sub.pro.yearly", "subs", "€9.99", 9_990_000, "P1Y", trial = "P2W")
        )
        val home = Robolectric.buildActivity(HomeActivity::class.java, TestLauncher.homeIntent()).setup().get()
        val host = home.appComponent()
        host.remoteConfig.activate(mapOf("special_offer_sku_sub_yearly" to "5.sub.pro.yearly",
            "special_offer_start_date" to now - 60_000, "special_offer_end_date" to now + 3_600_000))

        host.weather.chooseDynamicLocation(home.contentRootView, EntryPoint.FEATURE_PREVIEW)
        val pro = Robolectric.buildActivity(PurchaseProActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        assertTrue(advanceUntil { pro.findViewById<TextView>(R.id.button_primary)?.isShown == true })

        // The offer heads the background's list; the sheet sells its yearly product.
        val list = pro.findViewById<RecyclerView>(R.id.list)
        assertEquals(R.layout.l_pro_locked_benefit_promo, list.adapter!!.getItemViewType(0))
        // its row shows with its title and icon (ProLockedAdapter's numeric ids), a benefit row below it
        val promoRow = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertTrue(promoRow.isShown && promoRow.findViewById<TextView>(R.id.promo_title).text.isNotEmpty())
        assertTrue(promoRow.findViewById<android.widget.ImageView>(R.id.promo_icon).drawable != null)
        assertEquals(pro.getString(R.string.pro_locked_why_pro_item_1_title),
            list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(R.id.title).text.toString())
        assertTrue("€9.99" in pro.findViewById<TextView>(R.id.button_primary).text)

        pro.findViewById<TextView>(R.id.button_primary).performClick()
        assertEquals(listOf("5.sub.pro.yearly"), BillingClient.Store.launchedFlows().map { it.sku })
        repeat(20) { ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS) }
        assertFalse(host.purchaseModel.pendingPurchase.isPurchased)
        assertFalse(host.featureAccess.isGranted())
    }
}
