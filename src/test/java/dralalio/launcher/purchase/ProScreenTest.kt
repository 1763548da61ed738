package dralalio.launcher.purchase

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.purchase.EntryPoint
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.SkuDetails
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

/** A product as the store describes it. */
fun product(sku: String, type: String, price: String, micros: Long, period: String, trial: String = ""): SkuDetails =
    SkuDetails("""{"productId":"$sku","type":"$type","price":"$price","price_amount_micros":$micros,""" +
        """"price_currency_code":"EUR","subscriptionPeriod":"$period","freeTrialPeriod":"$trial"}""")

/** Runs the main looper with its clock moving (the screen waits, springs animate) until [done]. */
fun advanceUntil(done: () -> Boolean): Boolean {
    repeat(400) {
        ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS)
        if (done()) return true
        Thread.sleep(10)
    }
    return done()
}

@RunWith(RobolectricTestRunner::class)
class ProScreenTest {
    @Test
    fun aLockedFeatureOpensTheProScreenWithBenefitsAndThePricesTheStoreGives() {
        BillingClient.Store.offer(
            product("1.sub.pro.monthly", "subs", "€1.99", 1_990_000, "P1M"),
            product("1.sub.pro.yearly", "subs", "€14.99", 14_990_000, "P1Y", trial = "P1W"),
            product("0.iap.pro.lifetime", "inapp", "€29.99", 29_990_000, "")
        )
        val home = Robolectric.buildActivity(HomeActivity::class.java, TestLauncher.homeIntent()).setup().get()
        val host = home.appComponent()

        // The weather location is a Pro feature: unpaid, it opens the Pro screen.
        host.weather.chooseDynamicLocation(home.contentRootView, EntryPoint.FEATURE_PREVIEW)
        val intent = shadowOf(home).nextStartedActivity
        assertEquals(PurchaseProActivity::class.java.name, intent.component?.className)

        val pro = Robolectric.buildActivity(PurchaseProActivity::class.java, intent).setup().get()
        assertTrue(advanceUntil { pro.findViewById<TextView>(R.id.button_primary)?.isShown == true })

        // The locked background lists the benefits and links.
        val list = pro.findViewById<RecyclerView>(R.id.list)
        val rows = (0 until list.adapter!!.itemCount).map { list.adapter!!.getItemViewType(it) }
        assertEquals(7, rows.count { it == R.layout.l_pro_locked_title_textarea })
        assertEquals(2, rows.count { it == R.layout.l_pro_locked_title_header })
        assertEquals(2, rows.count { it == R.layout.l_pro_locked_benefit })
        assertFalse(R.layout.l_pro_locked_benefit_promo in rows)

        // The plan sheet words the yearly plan and lifetime as ProductPriceView does.
        val yearly = pro.findViewById<TextView>(R.id.button_primary).text.toString()
        val lifetime = pro.findViewById<TextView>(R.id.button_secondary).text.toString()
        assertEquals("Subscription\n€14.99 per year", yearly)
        assertEquals("Lifetime\n€29.99 once", lifetime)
        // The yearly plan's free week makes the banner offer a trial.
        assertEquals("Try Pro for free: Lowest price (save now)", pro.findViewById<TextView>(R.id.sheet_title).text.toString())

        // Buying goes to the store's flow; no purchase comes back, so Pro stays locked.
        pro.findViewById<TextView>(R.id.button_primary).performClick()
        assertEquals(listOf("1.sub.pro.yearly"), BillingClient.Store.launchedFlows().map { it.sku })
        repeat(20) { ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS) }
        assertFalse(host.purchaseModel.pendingPurchase.isPurchased)
        assertFalse(host.featureAccess.isGranted())
        assertTrue(pro.findViewById<TextView>(R.id.button_primary).isShown)
    }
}
