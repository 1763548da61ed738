/*
 * Holds at most one item for its feed slot. Each bulk ItemFeed callback funnels into replace,
 * which persists the incoming item, swaps it in, notifies listeners synchronously in registration
 * order, and then launches an IO-dispatched save on feedManager. Listener code therefore sees the
 * new item in memory before it is stored. Any save failure is only reported, so memory and storage
 * can differ.
 */
package app.purchase

import dralalio.launcher.core.Launcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SingletonFeed(feedManager: FeedManager, launcher: Launcher, feedId: Int, feedSection: Int): ItemFeed(feedManager, launcher, feedId, feedSection) {
    private var current: ItemInfo? = null
    private val listeners: MutableList<FeedListener> = ArrayList()

    fun setCurrent(current: ItemInfo?) {
        this.current = current
    }

    fun getCurrent(): ItemInfo? {
        return current
    }

    /** The home widget this feed holds, if any. */
    fun getWidgetItem(): ItemInfo? = getCurrent()

    fun replace(info: ItemInfo?) {
        // Comparison uses equals, so re-setting an equal item, or null when already empty,
        // triggers no persist, no listener call and no save.
        if (current == info) return
        val oldInfo: ItemInfo? = current
        if (info != null) {
            // Runs before the item becomes current, so listeners never receive an item that has
            // not been persisted.
            info.persist()
        }
        setCurrent(info)
        for (listener in listeners) {
            listener.onFeedChanged(feedId, oldInfo, info)
        }
        // The launched block captures this local snapshot, so it saves the item set here even if
        // another replace runs first.
        val current: ItemInfo? = getCurrent()
        // Store the new item in the background
        feedManager.launch {
            saveFeed(current)
        }
    }

    fun addListener(k: FeedListener) {
        listeners.add(k)
    }

    fun removeListener(k: FeedListener) {
        listeners.remove(k)
    }

    override fun setIfAbsent(items: List<ItemInfo>) {
        // Throws IllegalStateException unless exactly one item is supplied; an empty or multi-item
        // list is rejected before any change.
        check(items.size == 1)
        // Unlike setFromList, this only fills an empty slot and leaves an existing item untouched.
        if (current == null) {
            replace(Lists.getFirst<ItemInfo?>(items))
        }
    }

    override fun setFromList(item: List<ItemInfo>) {
        check(item.size == 1)
        replace(Lists.getFirst<ItemInfo?>(item))
    }

    override fun removeIfCurrentRemoved(items: List<ItemInfo>) {
        val current: ItemInfo? = getCurrent()
        // Membership uses equals, so an equal but distinct instance in the list also clears the
        // slot.
        if (current != null && items.contains(current)) {
            replace(null)
        }
    }

    override fun onItemsRemoved(items: List<ItemInfo>) {
        val current: ItemInfo? = getCurrent()
        if (current != null && items.contains(current)) {
            replace(null)
        }
    }

    override val hasItem: Boolean
        get() = current != null

    suspend fun saveFeed(item: ItemInfo?) {
        withContext(Dispatchers.IO) {
            try {
                feedManager.slots.mgr.saveItem(feedId, feedSection, item)
            } catch (e: Exception) {
                ErrorReporter.reportError(e)
            }
        }
    }

    interface FeedListener {
        fun onFeedChanged(feedId: Int, oldItem: ItemInfo?, newItem: ItemInfo?)
    }
}
