package app.purchase

import android.content.res.Configuration
import com.android.billingclient.api.SkuDetails
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.ui.BaseActivity
import dralalio.launcher.util.BRException
import dralalio.launcher.util.FeatureFlags
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The Pro screen's state: it follows the purchase state ([billing]) and the store's products, and tells [listener]
 * which sheet and background to show ([PlanViewState]).
 */
class PurchaseUiHelper(
    private val appComponent: LauncherHost,
    private val activity: BaseActivity,
    private val listener: UiListener
) : PurchaseModel.PurchaseListener {

    /** What the screen shows: each state has its sheet (PurchaseProActivity.createHandler). */
    enum class PlanViewState {
        NONE,
        /** The store is being asked. */
        STATE_1,
        /** The plans and their prices. */
        STATE_2,
        /** The store sells no Pro product here. */
        STATE_3,
        /** A purchase waits for payment or for the purchase check. */
        STATE_4,
        /** A promotion's prices. */
        STATE_5,
        /** Pro is unlocked. */
        STATE_6,
        /** The store can't be reached. */
        STATE_7,
        /** A stored purchase could not be confirmed. */
        STATE_8,
        /** Only the subscriptions are sold. */
        STATE_9,
        /** Only the lifetime purchase is sold. */
        STATE_10,
        /** The screen closes. */
        STATE_11
    }

    interface UiListener {
        /** A sheet now covers [bottomInset] pixels of the screen's bottom. */
        fun onPercentChanged(bottomInset: Int)

        fun onPurchaseStateChanged(state: PlanViewState)

        /** Suspends until a state change in progress has been shown. */
        suspend fun waitToClose()
    }

    /** A trial offer: [isEligible] when a product of the offered plans has a free trial. */
    class Offer(val isEligible: Boolean)

    /** What the price sheets read. */
    inner class UiState(
        val skuSet: SkuSet<SkuDetails>,
        val selectedSkus: SkuSet<SkuDetails>?,
        val offer: Offer
    ) {
        val isBillingReady: Boolean get() = billing.isBillingReady
        val isRestoreAvailable: Boolean get() = billing.pendingPurchase.isPending || storeFailed
        val isPremium: Boolean get() = billing.pendingPurchase.isActive()

        fun onRestoreClicked() {
            billing.restorePurchases(activity)
        }

        /** Starts the store's purchase flow for [details]. */
        fun buy(details: SkuDetails?) {
            if (details != null) billing.onStateChanged(activity, details)
        }
    }

    val billing: PurchaseModel = appComponent.purchaseModel

    var state: UiState = UiState(SkuSet(null, null, null), null, Offer(false))
        private set

    private var loaded = false
    private var storeFailed = false
    private var loadJob: Job? = null

    /** Follows the purchase state and asks the store for the products. */
    fun start() {
        billing.addListener(this, false)
        billing.connect()
        loadJob?.cancel()
        loadJob = appComponent.launch {
            try {
                val regular = billing.getSkuList()
                billing.querySpecialOfferDetails()
                val offered = billing.skuList()
                val skus = listOfNotNull(regular.monthly, regular.yearly, regular.lifetime,
                    offered.monthly, offered.yearly, offered.lifetime).distinct()
                val details = billing.querySkuDetails(skus, forceRefresh = true).associateBy { it.sku }
                val regularSet = SkuSet(details[regular.monthly], details[regular.yearly], details[regular.lifetime])
                val offeredSet = SkuSet(details[offered.monthly], details[offered.yearly], details[offered.lifetime])
                val trial = listOfNotNull(offeredSet.monthly, offeredSet.yearly).any { it.freeTrialPeriod.isNotEmpty() }
                state = UiState(regularSet, offeredSet.takeIf { offered !== regular }, Offer(trial))
                storeFailed = false
            } catch (e: BRException) {
                storeFailed = true
            }
            loaded = true
            updateUi()
        }
    }

    /** Stops following the purchase state. */
    fun unregister() {
        billing.removeListener(this)
        loadJob?.cancel()
    }

    override fun onPurchaseStateChanged(state: PurchaseModel.PurchaseState) {
        updateUi()
    }

    fun onSheetHeightChanged(height: Int) {
        listener.onPercentChanged(height)
    }

    /** Tells the listener what to show now. */
    fun updateUi() {
        listener.onPurchaseStateChanged(computeState())
    }

    private fun computeState(): PlanViewState {
        val purchase = billing.pendingPurchase
        val prices = state.selectedSkus ?: state.skuSet
        return when {
            purchase.isActive() -> PlanViewState.STATE_6
            purchase.isPending -> if (purchase.pendingSku() != null) PlanViewState.STATE_4 else PlanViewState.STATE_8
            !loaded -> PlanViewState.STATE_1
            storeFailed || !billing.isBillingReady -> PlanViewState.STATE_7
            state.selectedSkus != null && prices.yearly != null -> PlanViewState.STATE_5
            prices.yearly != null && prices.lifetime != null -> PlanViewState.STATE_2
            prices.yearly != null || prices.monthly != null -> PlanViewState.STATE_9
            prices.lifetime != null -> PlanViewState.STATE_10
            else -> PlanViewState.STATE_3
        }
    }

    /** The new Pro-locked background (a list) rather than the older one. */
    fun shouldShowNewProLockedBackground(): Boolean = FeatureFlags.proBackground

    fun isDarkMode(): Boolean =
        activity.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
}
