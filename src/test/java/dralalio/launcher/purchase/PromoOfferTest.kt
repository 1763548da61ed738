package dralalio.launcher.purchase

import android.preference.PreferenceManager
import app.purchase.PromoOfferManager
import app.purchase.PurchaseModel
import dralalio.launcher.TestLauncher
import dralalio.launcher.core.LauncherApplication
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PromoOfferTest {
    @Test
    fun noOfferRunsOutsideTheReleaseWindowWithoutRemoteOffers() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(TestLauncher.app)
        prefs.edit().putLong("dralalio.launcher.key.FIRST_START_TIME", System.currentTimeMillis()).commit()
        val host = LauncherApplication.getOrCreateComponent(TestLauncher.app)

        // Unpaid, just after the first start: the release window (February 2021) is over and the remote config
        // enables neither a special nor a welcome offer, so the regular products stay.
        assertNull(PromoOfferManager(host, host.purchaseModel).getActiveOffer())
        assertSame(PurchaseModel.DEFAULT_SKUS, host.purchaseModel.skuList())
        assertFalse(prefs.getBoolean("dralalio.launcher.key.WELCOME_OFFER_OVER", false))
    }
}
