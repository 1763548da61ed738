package app.purchase

import android.content.Context
import android.view.View
import android.widget.Toast
import dralalio.launcher.R
import dralalio.launcher.dialog.DialogManager
import dralalio.launcher.ui.BaseActivity

/**
 * The Pro purchase state. Nothing here talks to a billing service, so the state is unpaid until the purchase flow
 * reports a purchase through [onPurchaseUpdated]; every Pro check reads [pendingPurchase] or [getPurchaseState].
 */
class PurchaseModel {

    interface PurchaseListener {
        fun onPurchaseStateChanged(state: PurchaseState)
    }

    /** The Pro purchase as the billing side reported it. */
    class PurchaseState(val isPurchased: Boolean, val isPending: Boolean) {
        fun isActive(): Boolean = isPurchased && !isPending

        fun isPremium(): Boolean = isActive()

        fun isPro(): Boolean = isActive()

        /** Pro features may be used. */
        val isEntitled: Boolean
            get() = isActive()

        companion object {
            val UNPAID = PurchaseState(isPurchased = false, isPending = false)
        }
    }

    /** A purchase button: its [title], its [message] and what a click on it does. */
    class DialogMessage(val title: CharSequence, val message: CharSequence, val onAction: (View) -> Unit)

    private val listeners = ArrayList<PurchaseListener>()

    /** Every state the purchase flow reported, oldest first. */
    val purchaseHistory = ArrayList<PurchaseState>()

    var pendingPurchase: PurchaseState = PurchaseState.UNPAID
        private set

    fun getPurchaseState(): PurchaseState = pendingPurchase

    fun status(): PurchaseState = pendingPurchase

    /** Offers Pro from [view]: runs the purchase button's action for [entryPoint]. */
    fun showUpgrade(view: View, entryPoint: EntryPoint) {
        createPurchaseButton(false, entryPoint).onAction(view)
    }

    /** [notifyNow]: the listener also gets the current state at once. */
    fun addListener(listener: PurchaseListener, notifyNow: Boolean) {
        synchronized(listeners) { listeners.add(listener) }
        if (notifyNow) listener.onPurchaseStateChanged(pendingPurchase)
    }

    fun removeListener(listener: PurchaseListener) {
        synchronized(listeners) { listeners.remove(listener) }
    }

    /** Purchases reported while this is set are kept in the history but leave the state unpaid (secret commands). */
    private var ignorePurchases = false

    fun setIgnorePurchases(ignore: Boolean) {
        ignorePurchases = ignore
    }

    /** Forgets every reported purchase: the state is unpaid again. */
    fun clearPurchases() {
        synchronized(purchaseHistory) { purchaseHistory.clear() }
        applyState(PurchaseState.UNPAID)
    }

    /** Takes the state again from the reported purchases (the last one counts); listeners are told when it changes. */
    fun loadPurchases() {
        val last = synchronized(purchaseHistory) { purchaseHistory.lastOrNull() } ?: PurchaseState.UNPAID
        applyState(if (ignorePurchases) PurchaseState.UNPAID else last)
    }

    /** Restoring needs the billing service, which this build can't reach: the user is told so. */
    fun restorePurchases(context: Context) {
        Toast.makeText(context, R.string.purchase_unavailable, Toast.LENGTH_SHORT).show()
    }

    /** Lists the reported purchases in a dialog of [activity]. */
    fun showOrders(activity: BaseActivity) {
        val orders = synchronized(purchaseHistory) { purchaseHistory.toList() }
        val text = if (orders.isEmpty()) "No purchases" else orders.mapIndexed { i, p ->
            "${i + 1}. " + when {
                p.isPending -> "pending"
                p.isPurchased -> "purchased"
                else -> "not purchased"
            }
        }.joinToString("\n")
        DialogManager.show(activity) {
            title = "Orders"
            setMessage(text)
        }
    }

    /** The purchase flow's result; listeners are told when the state changes. */
    fun onPurchaseUpdated(state: PurchaseState) {
        synchronized(purchaseHistory) { purchaseHistory.add(state) }
        applyState(if (ignorePurchases) PurchaseState.UNPAID else state)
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
     * The button that offers Pro from [entryPoint] ([cancel]: the dialog also offers to go back). No billing service
     * is reachable from this build, so a click tells the user that Pro can't be bought here.
     */
    fun createPurchaseButton(cancel: Boolean, entryPoint: EntryPoint): DialogMessage {
        return DialogMessage(
            title = if (pendingPurchase.isPending) "Pro purchase pending" else "Upgrade to Pro",
            message = if (cancel) "Not now" else "Upgrade",
            onAction = { view ->
                Toast.makeText(view.context, R.string.purchase_unavailable, Toast.LENGTH_SHORT).show()
            }
        )
    }

    companion object {
        /** Whether [history] holds an active Pro purchase (the settings check it when they are shown). */
        fun checkPurchases(history: List<PurchaseState>): Boolean =
            synchronized(history) { history.lastOrNull()?.isActive() ?: false }
    }
}
