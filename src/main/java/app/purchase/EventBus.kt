package app.purchase

import dralalio.launcher.core.LauncherHost

/**
 * The prompt dispatcher of the home list: keeps, for each [PromptType], the [PurchaseObserver] that provides its card,
 * asks it (on every update) whether its prompt should show, and tells its [Listener]s (the home page, which has the
 * provider build the card) when a prompt comes or goes. Callers use several names for "(re)evaluate the prompt of
 * this type": [update], [register], [registerPrompt], [dispatch]; the host exposes it as `eventBus`, `dispatcher` and `services`.
 */
class EventBus(private val host: LauncherHost) {

    /** Told when a prompt comes (its provider then builds the card) or goes. */
    interface Listener {
        fun onItemSelected(item: TutorialItem)
        fun onItemDismissed(item: TutorialItem)
    }

    /** Observers that take part in the prompts' retry ticks ([PurchaseObserver.onRetryTick]). */
    val observers: MutableList<PurchaseObserver> = java.util.concurrent.CopyOnWriteArrayList()

    private val prompts = LinkedHashMap<PromptType, TutorialItem>()
    private val listeners = java.util.concurrent.CopyOnWriteArrayList<Listener>()

    /** Asks [observer], the provider of [type], whether its prompt shows, and tells the listeners when it comes or goes. */
    fun update(type: PromptType, observer: PurchaseObserver) {
        val show = observer.shouldShow(type)
        val item = synchronized(this) {
            // a prompt that shows already has its card: only a coming or going one is told
            if (show) (if (prompts.containsKey(type)) return else TutorialItem(observer, type).also { prompts[type] = it })
            else prompts.remove(type) ?: return
        }
        listeners.forEach { if (show) it.onItemSelected(item) else it.onItemDismissed(item) }
    }

    fun register(type: PromptType, observer: PurchaseObserver) = update(type, observer)
    fun registerPrompt(type: PromptType, observer: PurchaseObserver) = update(type, observer)
    fun dispatch(type: PromptType, observer: PurchaseObserver) = update(type, observer)

    /** The prompts to show now, in the order they came. */
    val items: List<TutorialItem>
        get() = synchronized(this) { prompts.values.toList() }

    /** Adds [listener]; it reads the prompts already shown from [items]. */
    fun register(listener: Listener) {
        listeners.addIfAbsent(listener)
    }

    fun unregister(listener: Listener) {
        listeners.remove(listener)
    }

    /** Makes [listener] the only listener of the prompts (the home page); null: none. */
    fun setListener(listener: Listener?) {
        listeners.clear()
        listener?.let { listeners.add(it) }
    }
}
