package app.purchase

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.widget.Toast
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.auth0.android.jwt.JWT
import dralalio.launcher.R
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.dialog.DialogManager
import dralalio.launcher.purchase.ui.PurchaseProActivity
import dralalio.launcher.ui.BaseActivity
import dralalio.launcher.util.BRException
import dralalio.launcher.util.PVException
import java.lang.ref.WeakReference
import kotlin.coroutines.resume
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * The Pro purchase state, the one every Pro check reads ([pendingPurchase], [getPurchaseState]). It is computed from
 * the stored purchases (table Purchase): Pro needs a purchase whose token the purchase server confirmed (its signed
 * token stored in the row, see [verifyPurchase]). Purchases come from Play Billing (the connection opens when the
 * Pro screen or a purchase needs it); each new one is stored and sent to the server for the check.
 */
class PurchaseModel(private val host: LauncherHost) : PurchasesUpdatedListener {

    interface PurchaseListener {
        fun onPurchaseStateChanged(state: PurchaseState)
    }

    /** A SKU of a purchase still waiting for payment. */
    class Sku(val value: String)

    /**
     * The Pro purchase: [isPurchased] a confirmed purchase of [sku], [isPending] one waiting for payment or for the
     * check; [subscriptionActive]: the store here sells subscriptions.
     */
    class PurchaseState(
        val isPurchased: Boolean,
        val isPending: Boolean,
        val sku: String? = null,
        val subscriptionActive: Boolean = false
    ) {
        fun isActive(): Boolean = isPurchased && !isPending

        fun isPremium(): Boolean = isActive()

        fun isPro(): Boolean = isActive()

        /** Pro features may be used. */
        val isEntitled: Boolean
            get() = isActive()

        /** Nothing bought nor waiting: Pro is still to be had, and promotions may be offered. */
        val free: Boolean
            get() = !isPurchased && !isPending

        /** Pro can be bought (see [free]). */
        val canPurchase: Boolean
            get() = free

        fun pendingSku(): Sku? = if (isPending && sku != null) Sku(sku) else null

        companion object {
            val UNPAID = PurchaseState(isPurchased = false, isPending = false)
        }
    }

    /** A purchase button: its [title], its [message] and what a click on it does. */
    class DialogMessage(val title: CharSequence, val message: CharSequence, val onAction: (View) -> Unit)

    /** The plan of the active purchase. */
    class ActivePlan(val skuName: String, val period: BillingPeriod?)

    val scope: CoroutineScope get() = host

    private val context: Context get() = host.appContext
    private val store: BillingStore get() = host.database.billingStore()

    private val listeners = ArrayList<PurchaseListener>()

    /** The states of the stored purchases, oldest first; [checkPurchases] checks them again. */
    val purchaseHistory = History(this)

    /** [purchaseHistory]: the states, with the model they come from. */
    class History(val model: PurchaseModel) : ArrayList<PurchaseState>()

    var pendingPurchase: PurchaseState = PurchaseState.UNPAID
        private set

    /**
     * The purchase server's sign-in token (`LoginResponse.signInToken`, kept in the confirmed purchase's row as its
     * jwt); null while no purchase is confirmed. The launcher's other requests carry it (host `network`).
     */
    var signInToken: String? = null
        private set

    /** Product details the store gave, by SKU. */
    private val skuDetails = HashMap<String, SkuDetails>()

    private var subscriptionsSupported = false

    private val billingClient: BillingClient by lazy {
        BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build()
    }
    private var connection: BillingConnection? = null

    /** Completed once the connection to the store is ready. */
    private val connected = CompletableDeferred<Unit>()

    val isBillingReady: Boolean get() = billingClient.isReady

    fun getPurchaseState(): PurchaseState = pendingPurchase

    fun purchaseState(): PurchaseState = pendingPurchase

    fun status(): PurchaseState = pendingPurchase

    /** The products offered now: the promotion's where one runs, else the regular ones. */
    fun skuList(): SkuSet<String> = promotion?.skus?.let {
        SkuSet(it.monthly ?: DEFAULT_SKUS.monthly, it.yearly ?: DEFAULT_SKUS.yearly, it.lifetime ?: DEFAULT_SKUS.lifetime)
    } ?: DEFAULT_SKUS

    /** The regular products (PromoOfferManager compares offers with them). */
    fun getSkuList(): SkuSet<String> = DEFAULT_SKUS

    /** The promotion running now, if any. */
    val promotion: PromoOffer? get() = PromoOfferManager(host, this).getActiveOffer()

    /** Opens the connection to Play Billing once; the purchases are queried when it is ready. */
    fun connect() {
        if (connection == null) {
            connection = BillingConnection(scope, billingClient, host.eventLogger) { onBillingReady() }
        } else {
            connection?.tryConnect()
        }
    }

    private fun onBillingReady() {
        connected.complete(Unit)
        subscriptionsSupported =
            billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).responseCode == BillingResponseCode.OK
        // the promotions read from the state whether subscriptions are sold here
        pendingPurchase.let { applyState(PurchaseState(it.isPurchased, it.isPending, it.sku, subscriptionsSupported)) }
        scope.launch { purchaseDao().invoke() }
    }

    /** Offers Pro from [view]: runs the purchase button's action for [entryPoint]. */
    fun showUpgrade(view: View, entryPoint: EntryPoint) {
        createPurchaseButton(false, entryPoint).onAction(view)
    }

    /**
     * The quick purchase from [view] (null: from the launcher's activity): the store's purchase flow for the pending or
     * the offered product, then the Pro screen ([QuickPurchaseFlowCallback]).
     */
    fun showPaymentDialog(view: View?, entryPoint: EntryPoint) {
        val activity = view?.context as? BaseActivity ?: host.activity
        QuickPurchaseFlowCallback(this, WeakReference(view), entryPoint)(WeakReference(activity))
    }

    /** Opens the Pro screen from [view] (from the launcher's context without one). */
    fun openProActivity(view: View?, entryPoint: EntryPoint) {
        val from = view?.context ?: context
        host.eventLogger.logEvent("pro_screen_" + entryPoint.name.lowercase())
        val intent = PurchaseProActivity.createIntent(from)
        if (from !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        from.startActivity(intent)
    }

    /** [notifyNow]: the listener also gets the current state at once. */
    fun addListener(listener: PurchaseListener, notifyNow: Boolean) {
        synchronized(listeners) { listeners.add(listener) }
        if (notifyNow) listener.onPurchaseStateChanged(pendingPurchase)
    }

    fun addListener(listener: PurchaseListener) = addListener(listener, false)

    fun removeListener(listener: PurchaseListener) {
        synchronized(listeners) { listeners.remove(listener) }
    }

    /** While set, purchases whose check failed are left out of the state (secret commands). */
    private var ignorePurchases = false

    fun setIgnorePurchases(ignore: Boolean) {
        ignorePurchases = ignore
    }

    /** Forgets the server's confirmations of the stored purchases, then checks them again. */
    fun clearPurchases() {
        scope.launch {
            withContext(Dispatchers.IO) { store.updateJwtAndFlags(null, 0) }
            loadPurchases()
            store().forEach { verifyPurchase(it) }
        }
    }

    /** Takes the state again from the stored purchases; listeners are told when it changes. */
    fun loadPurchases() {
        scope.launch {
            val rows = store()
            val states = rows.sortedBy { it.purchaseTime }.map { stateOf(it) }
            signInToken = rows.sortedBy { it.purchaseTime }.lastOrNull { stateOf(it).isPurchased }?.jwt
            synchronized(purchaseHistory) {
                purchaseHistory.clear()
                purchaseHistory.addAll(states)
            }
            val confirmed = states.lastOrNull { it.isPurchased }
            val pending = if (ignorePurchases) null else states.lastOrNull { it.isPending }
            applyState(
                PurchaseState(confirmed != null, confirmed == null && pending != null,
                    (confirmed ?: pending)?.sku, subscriptionsSupported)
            )
        }
    }

    private suspend fun store(): List<PurchaseItem> = withContext(Dispatchers.IO) { store.getAll() }

    /** A stored purchase's state: purchased when its server token passes the check, else pending until checked. */
    private fun stateOf(item: PurchaseItem): PurchaseState {
        val jwt = item.jwt
        val confirmed = jwt != null && try {
            val token = JWT(jwt)
            JwtVerifier.validate(token, session())
            !token.isExpired(0)
        } catch (e: Exception) {
            false
        }
        return PurchaseState(confirmed, !confirmed, item.sku)
    }

    /**
     * Asks the store for the user's purchases, stores them and has each checked by the server; the rows stored
     * afterwards.
     */
    fun purchaseDao(): suspend () -> List<PurchaseItem> = {
        val purchases = if (awaitConnection()) {
            queryPurchases(BillingClient.SkuType.SUBS) + queryPurchases(BillingClient.SkuType.INAPP)
        } else emptyList()
        storePurchases(purchases)
        store()
    }

    /** Connects to the store if needed and waits (up to [CONNECT_TIMEOUT]) until it is ready; false if it is not. */
    private suspend fun awaitConnection(): Boolean {
        if (!billingClient.isReady) {
            connect()
            withTimeoutOrNull(CONNECT_TIMEOUT) { connected.await() }
        }
        return billingClient.isReady
    }

    private suspend fun queryPurchases(type: String): List<Purchase> = suspendCancellableCoroutine { cont ->
        billingClient.queryPurchasesAsync(type) { _, purchases -> cont.resume(purchases) }
    }

    private suspend fun storePurchases(purchases: List<Purchase>) {
        val stored = store().associate { it.purchaseToken to it.jwt } // a row keeps its token until the server answers
        val items = purchases.flatMap { p ->
            p.skus.map { sku ->
                PurchaseItem(p.purchaseToken, sku, p.purchaseTime, p.orderId,
                    stored[p.purchaseToken], if (p.purchaseState == Purchase.PurchaseState.PENDING) FLAG_PENDING else 0)
            }
        }
        if (items.isNotEmpty()) withContext(Dispatchers.IO) { store.insertAll(items) }
        items.filter { it.flags and FLAG_PENDING == 0 }.forEach { verifyPurchase(it) }
        loadPurchases()
    }

    /** Sends [item] to the purchase server; the signed token it answers with confirms the purchase. */
    suspend fun verifyPurchase(item: PurchaseItem) {
        val jwt = withContext(Dispatchers.IO) {
            try {
                PurchaseValidator.requestValidJwt(host.json, host.httpClient,
                    OfferDetails(item.purchaseToken, item.sku, item.orderId), item.jwt ?: "", session())
            } catch (e: PVException) {
                logError(e)
                null
            }
        }
        if (jwt != null) {
            withContext(Dispatchers.IO) { store.updateJwtByToken(item.purchaseToken, jwt) }
            loadPurchases()
        }
    }

    /** This device's session with the purchase server (setting [KEY_SERVER_URL]). */
    fun session(): SessionManager.Session = SessionManager.Session(
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: "",
        host.preferences.getString(KEY_SERVER_URL, null) ?: context.getString(R.string.purchase_server_url)
    )

    /** The store's details of [skus] (from the cache unless [forceRefresh]); a failed query throws [BRException]. */
    suspend fun querySkuDetails(skus: List<String>, forceRefresh: Boolean = false): List<SkuDetails> {
        if (!forceRefresh) {
            val cached = synchronized(skuDetails) { skus.mapNotNull { skuDetails[it] } }
            if (cached.size == skus.size) return cached
        }
        awaitConnection()
        val found = ArrayList<SkuDetails>()
        for (type in listOf(BillingClient.SkuType.SUBS, BillingClient.SkuType.INAPP)) {
            val params = SkuDetailsParams.newBuilder().setSkusList(skus).setType(type).build()
            found += suspendCancellableCoroutine<List<SkuDetails>> { cont ->
                billingClient.querySkuDetailsAsync(params) { result, details ->
                    if (result.responseCode == BillingResponseCode.OK) cont.resume(details ?: emptyList())
                    else cont.resumeWith(Result.failure(BRException(result)))
                }
            }
        }
        synchronized(skuDetails) { found.forEach { skuDetails[it.sku] = it } }
        return found
    }

    /**
     * Fetches the store's details of the special offer's products named in remote config: PromoOfferManager reads
     * their free trials ([parseFreeTrialDays]).
     */
    suspend fun querySpecialOfferDetails() {
        val skus = listOf("special_offer_sku_sub_monthly", "special_offer_sku_sub_yearly", "special_offer_iap_lifetime")
            .mapNotNull { host.remoteConfig.getString(it) }
        if (skus.isNotEmpty()) querySkuDetails(skus)
    }

    /** Starts the store's purchase flow for [details] in [activity]. */
    fun onStateChanged(activity: BaseActivity, details: SkuDetails) {
        val result = billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(details).build())
        if (result.responseCode != BillingResponseCode.OK) logResult(result)
    }

    /** The store's answer to a purchase flow: new purchases are stored and checked. */
    override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
        if (result.responseCode == BillingResponseCode.OK && purchases != null) {
            scope.launch { storePurchases(purchases) }
        } else {
            logResult(result)
        }
    }

    /** Free trial days of [sku] as the store gives them (e.g. "P2W" is 14), null without a trial or details. */
    fun parseFreeTrialDays(sku: String?): Int? {
        val period = sku?.let { synchronized(skuDetails) { skuDetails[it] } }?.freeTrialPeriod ?: return null
        val match = Regex("P(?:(\\d+)Y)?(?:(\\d+)M)?(?:(\\d+)W)?(?:(\\d+)D)?").matchEntire(period) ?: return null
        val (y, m, w, d) = match.destructured
        val days = (y.toIntOrNull() ?: 0) * 365 + (m.toIntOrNull() ?: 0) * 30 + (w.toIntOrNull() ?: 0) * 7 + (d.toIntOrNull() ?: 0)
        return days.takeIf { it > 0 }
    }

    /** The period of [sku], from its name. */
    fun periodOf(sku: String): BillingPeriod? = when {
        sku.endsWith(".monthly") -> BillingPeriod.MONTHLY
        sku.endsWith(".yearly") -> BillingPeriod.YEARLY
        sku.endsWith(".lifetime") -> BillingPeriod.LIFETIME
        else -> null
    }

    /** The plan of the confirmed purchase, null while unpaid. */
    fun activePlan(): ActivePlan? = pendingPurchase.takeIf { it.isActive() }?.sku?.let { ActivePlan(it, periodOf(it)) }

    fun getActivePurchasePeriod(): BillingPeriod? = activePlan()?.period

    /** Checks the store for purchases made elsewhere and tells the user what came of it. */
    fun restorePurchases(context: Context) {
        val contextRef = WeakReference(context)
        scope.launch {
            connect()
            val rows = RestorePurchasesSuspendLambda(this@PurchaseModel).invoke(this) as List<*>
            val message = when {
                pendingPurchase.isActive() -> R.string.purchase_restored
                rows.isEmpty() -> R.string.purchase_restore_none
                else -> R.string.purchase_restore_unconfirmed
            }
            contextRef.get()?.let { Toast.makeText(it, message, Toast.LENGTH_SHORT).show() }
        }
    }

    /** Lists the stored purchases in a dialog of [activity]. */
    fun showOrders(activity: BaseActivity) {
        scope.launch {
            val orders = store()
            val text = if (orders.isEmpty()) "No purchases" else orders.mapIndexed { i, p ->
                "${i + 1}. ${p.orderId} (${p.sku}): " + when {
                    stateOf(p).isPurchased -> "purchased"
                    p.flags and FLAG_PENDING != 0 -> "pending"
                    else -> "not confirmed"
                }
            }.joinToString("\n")
            DialogManager.show(activity) {
                title = "Orders"
                setMessage(text)
            }
        }
    }

    private fun applyState(state: PurchaseState) {
        val old = pendingPurchase
        pendingPurchase = state
        if (old.isPurchased != state.isPurchased || old.isPending != state.isPending) {
            val current = synchronized(listeners) { listeners.toList() }
            current.forEach { it.onPurchaseStateChanged(state) }
        }
    }

    /**
     * The button that offers Pro from [entryPoint], worded by the purchase state ([cancel]: the dialog also offers to
     * go back): a click opens the Pro screen.
     */
    fun createPurchaseButton(cancel: Boolean, entryPoint: EntryPoint): DialogMessage {
        val state = pendingPurchase
        return DialogMessage(
            title = context.getText(when {
                state.isActive() -> R.string.pro_button_active_title
                state.isPending -> R.string.pro_button_pending_title
                else -> R.string.pro_button_upgrade_title
            }),
            message = context.getText(when {
                state.isActive() -> R.string.pro_unlocked_title
                cancel -> R.string.pro_button_not_now
                else -> R.string.pro_button_upgrade
            }),
            onAction = { view -> openProActivity(view, entryPoint) }
        )
    }

    init {
        loadPurchases()
    }

    companion object {
        /** The purchase server's base URL (default the code's own server; tests point it at the stand-in, see README). */
        const val KEY_SERVER_URL = "dralalio.launcher.key.PURCHASE_SERVER_URL"

        /** How long a store call waits for the connection (BillingConnection tries 6 times, 4 s apart). */
        const val CONNECT_TIMEOUT = 30_000L

        /** Purchase row flag: the store waits for payment. */
        const val FLAG_PENDING = 1

        /** The regular products. */
        val DEFAULT_SKUS = SkuSet("1.sub.pro.monthly", "1.sub.pro.yearly", "0.iap.pro.lifetime")

        /**
         * Checks the purchases again (the settings do when they are shown): the store's purchases are stored and sent
         * to the server ([RestorePurchasesSuspendLambda]); whether [history] holds an active Pro purchase until then.
         */
        fun checkPurchases(history: History): Boolean {
            history.model.scope.async(block = RestorePurchasesSuspendLambda(history.model))
            return synchronized(history) { history.lastOrNull()?.isActive() ?: false }
        }
    }
}
