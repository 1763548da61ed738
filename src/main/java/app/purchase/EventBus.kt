package app.purchase

import dralalio.launcher.core.LauncherHost

/**
 * The prompt dispatcher of the home list: keeps, for each [PromptType], the [PurchaseObserver] that provides its card,
 * asks it (on every update) whether the card should show, and hands the current cards to its [Listener]s (the home
 * screen). Callers use several names for "(re)evaluate the prompt of this type": [update], [register],
 * [registerPrompt], [dispatch]; the host exposes it as `eventBus`, `dispatcher` and `services`.
 */
class EventBus(private val host: LauncherHost) {

    /** Receives the current prompt cards whenever one appears, changes or goes. */
    interface Listener {
        fun onPromptsChanged(cards: List<ActionItem2>)
    }

    /** Observers that take part in the prompts' retry ticks ([PurchaseObserver.onRetryTick]). */
    val observers: MutableList<PurchaseObserver> = java.util.concurrent.CopyOnWriteArrayList()

    private val cards = LinkedHashMap<PromptType, ActionItem2>()
    private val listeners = java.util.concurrent.CopyOnWriteArrayList<Listener>()

    /** Asks [observer], the provider of [type], and shows, replaces or removes its card. */
    fun update(type: PromptType, observer: PurchaseObserver) {
        val snapshot = synchronized(this) {
            val changed = if (observer.shouldShow(type)) {
                cards[type] = observer.createItem(type, ActionItem2.SignatureKey(host, type))
                true
            } else {
                cards.remove(type) != null
            }
            if (!changed) return
            cards.values.toList()
        }
        listeners.forEach { it.onPromptsChanged(snapshot) }
    }

    fun register(type: PromptType, observer: PurchaseObserver) = update(type, observer)
    fun registerPrompt(type: PromptType, observer: PurchaseObserver) = update(type, observer)
    fun dispatch(type: PromptType, observer: PurchaseObserver) = update(type, observer)

    /** The cards to show now, in registration order. */
    fun currentCards(): List<ActionItem2> = synchronized(this) { cards.values.toList() }

    /** Adds [listener] and hands it the current cards. */
    fun register(listener: Listener) {
        listeners.addIfAbsent(listener)
        listener.onPromptsChanged(currentCards())
    }

    fun unregister(listener: Listener) {
        listeners.remove(listener)
    }
}
