package app.purchase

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

        /** Pro features may be used. */
        val isEntitled: Boolean
            get() = isActive()

        companion object {
            val UNPAID = PurchaseState(isPurchased = false, isPending = false)
        }
    }

    private val listeners = ArrayList<PurchaseListener>()

    var pendingPurchase: PurchaseState = PurchaseState.UNPAID
        private set

    fun getPurchaseState(): PurchaseState = pendingPurchase

    /** [notifyNow]: the listener also gets the current state at once. */
    fun addListener(listener: PurchaseListener, notifyNow: Boolean) {
        synchronized(listeners) { listeners.add(listener) }
        if (notifyNow) listener.onPurchaseStateChanged(pendingPurchase)
    }

    fun removeListener(listener: PurchaseListener) {
        synchronized(listeners) { listeners.remove(listener) }
    }

    /** The purchase flow's result; listeners are told when the state changes. */
    fun onPurchaseUpdated(state: PurchaseState) {
        val old = pendingPurchase
        pendingPurchase = state
        if (old.isPurchased != state.isPurchased || old.isPending != state.isPending) {
            val current = synchronized(listeners) { listeners.toList() }
            current.forEach { it.onPurchaseStateChanged(state) }
        }
    }
}
