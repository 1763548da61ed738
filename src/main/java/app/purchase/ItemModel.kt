/*
 * Keeps an in-memory model of launcher items: app shortcuts in an array indexed by position, other
 * shortcuts in a list ordered by ItemIdComparator, and widgets in a read-only list that is
 * replaced on each change. loadFrom fills all three from a DatabaseHolder, both at construction
 * and on reload. It also dispatches CHANNEL_VERSION prompts that are answered by this model. Each
 * ItemInfoId change picks a store by itemType: 0 for slots, 1 for widgets, 2 for shortcuts, and
 * for lookups 6 for action items. Most access locks the instance. getSortedItems caches a merged
 * list until invalidateSorted, resort or reload clears it, and the last two then pass the fresh
 * list to listeners.
 */
package app.purchase

import android.annotation.SuppressLint
import dralalio.launcher.core.DatabaseHolder
import dralalio.launcher.core.Launcher
import dralalio.launcher.shortcut.ShortcutInfo3
import dralalio.launcher.util.LauncherUtil
import dralalio.launcher.util.SwitchCaseException
import dralalio.launcher.widget.ResizableWidget
import java.util.Collections
import kotlin.math.absoluteValue

class ItemModel(private val host: Launcher, db: DatabaseHolder) : ModelListener, PurchaseObserver {

    private lateinit var widgets: List<ResizableWidget>
    private lateinit var slots: Array<AppShortcut?>
    private var sortedItems: List<ScreenItem>? = null
    private lateinit var shortcuts: MutableList<ShortcutInfo3>
    private val shortcutOrder = ItemIdComparator
    private val listeners = mutableListOf<ModelListener>()

    init {
        loadFrom(db)
    }

    override fun shouldShow(type: PromptType) = true

    /**
     * Appends, for each of the first 30 non-null slots in position order, its absolute position,
     * the absolute hash of its flags and the absolute hash of its appInfo. The joined text becomes
     * the item value, and the title is left empty.
     */
    override fun createItem(type: PromptType, key: ActionItem2.SignatureKey): ActionItem2 {
        var x = StringBuilder()
        slots.filterNotNull().take(30).forEach {
            x.append(it.position.absoluteValue)
            x.append(it.flags.hashCode().absoluteValue)
            x.append(it.appInfo.hashCode().absoluteValue)
        }
        return ActionItem2(key = key, value = x, title = "", bindingId = BindViewAction)
    }

    override fun onItemsChanged(
            added: List<ScreenItem>,
            updated: List<ScreenItem>,
            removed: List<ScreenItem>
    ) {
        listeners.forEach { it.onItemsChanged(added, updated, removed) }
    }

    /**
     * Applies the changes in list order under one lock, so no reader sees a half-applied batch.
     * Each change removes an item and never adds one.
     */
    @Synchronized
    fun applyChanges(list: MutableList<ItemInfoId>) {
        list.forEach { change ->
            applyChange(change)
        }
    }

    fun loadFrom(holder: DatabaseHolder) {
        // One extra slot lets the index getSlotCount() fit; an app whose loaded index is larger
        // throws.
        slots = arrayOfNulls<AppShortcut?>(holder.getSlotCount() + 1)
        var flaggedSum = 0
        holder.getApps().forEach {
            slots[it.loaded] = AppShortcut(host, it)
            // apps carrying flag 0x10 add their index to the dispatch count
            if ((it.flags and 0x10) == 16) flaggedSum += it.loaded
        }
        // Without the preference the multiplier is 1. With flagged apps at indexes 2 and 5 and a
        // multiplier of 3, there are 21 dispatches; a product of zero or less dispatches nothing.
        val multiplier = host.prefs.getLongOrNull("channel_multiplier")?.toInt() ?: 1
        repeat(flaggedSum * multiplier) {
            host.dispatcher.dispatch(PromptType.CHANNEL_VERSION, this)
        }
        shortcuts = holder.getShortcuts().map { ShortcutInfo3(host, it) }.toMutableList()
        widgets = holder.getWidgets().map { ResizableWidget(host, it) }
        host.launcherEvents.modelLoaded(System.currentTimeMillis())
    }

    @Synchronized
    fun applyUpdate(change: ItemInfoId) {
        applyChange(change)
    }

    @Synchronized
    fun createItems(items: MutableList<ItemInfoId>): List<ScreenItem> {
        return items.mapNotNull { createItem(it) }
    }

    @Synchronized
    fun addItem(item: ScreenItem) {
        // Uses the same type codes as applyChange. A cast that does not match the code throws
        // ClassCastException.
        when (item.dataId) {
            0 -> putItem(item as AppShortcut)
            2 -> insertShortcut(item as ShortcutInfo3)
            // Drops any widget with the same itemId and appends the new one, so ids stay unique.
            1 -> widgets = widgets.filter { it.itemInfoId.itemId != item.itemInfoId.itemId } + (item as ResizableWidget)
            else -> throw SwitchCaseException(item.dataId)
        }
    }

    @SuppressLint("SwitchIntDef")
    private fun applyChange(change: ItemInfoId) {
        when (change.itemType) {
            0 -> removeItem(change.itemId)
            2 -> removeShortcut(change.itemId)
            1 -> removeWidget(change.itemId)
            else -> throw SwitchCaseException(change.itemType)
        }
    }

    @SuppressLint("SwitchIntDef")
    private fun createItem(change: ItemInfoId): ScreenItem? {
        return when (change.itemType) {
            0 -> itemAt(change.itemId)
            2 -> findShortcut(change.itemId)
            1 -> findWidget(change.itemId)
            // Builds a new ActionItem on every call, so type 6 never yields null. Unknown types
            // throw.
            6 -> ActionItem(host, change.itemId)
            else -> throw SwitchCaseException(change.itemType)
        }
    }

    @Synchronized
    fun getSortedItems(): List<ScreenItem> {
        // Merges filtered app slots with copied shortcuts and leaves widgets out. The nested
        // synchronized calls re-enter the same monitor.
        return sortedItems ?: run {
            val x = (getItems() + getShortcuts()).toMutableList().sortedWith(ScreenItem.comparatorFor(host))
            sortedItems = x
            x
        }
    }

    @Synchronized
    fun putItem(item: AppShortcut) {
        val position = item.itemInfoId.itemId
        // Grows with 10 slots of slack: position 40 in a 30-slot array gives 51 slots. A negative
        // position throws.
        if (position >= slots.size) {
            slots = slots.copyOf(position + 1 + 10)
        }
        slots[position] = item
    }

    /**
     * Only the upper bound is checked.
     */
    private fun getItem(position: Int): AppShortcut? {
        return if (position < slots.size) slots[position] else null
    }

    fun findShortcut(id: Int): ShortcutInfo3? = synchronized(this) {
        shortcuts.find { it.itemInfoId.itemId == id }
    }

    private fun findWidget(id: Int): ResizableWidget? = synchronized(this) {
        widgets.find { it.itemInfoId.itemId == id }
    }

    fun removeShortcut(itemId: Int) {
        synchronized(this) {
            shortcuts.removeAll(MatchItemIdPredicate(itemId))
        }
    }

    fun removeWidget(id: Int) = synchronized(this) {
        widgets = widgets.filter { it.itemInfoId.itemId != id }
    }

    fun insertShortcut(shortcut: ShortcutInfo3) {
        synchronized(this) {
            // Binary search needs the list sorted by shortcutOrder. A match replaces the element
            // after logging; otherwise the result -3 means insertion at index 2.
            val position = Collections.binarySearch(shortcuts, shortcut, shortcutOrder)
            if (position >= 0) {
                logError(
                        RuntimeException(
                                "Shortcut inserted, but overwritten. New: $shortcut Old: ${shortcuts[position]}"
                        )
                )
                shortcuts[position] = shortcut
            } else {
                shortcuts.add(-(position + 1), shortcut)
            }
        }
    }

    @Synchronized
    fun itemAt(index: Int) = getItem(index)

    @Synchronized
    fun makeItem(change: ItemInfoId) = createItem(change)
    /** The item of [id] (an action item is made for its id); null when the model has none. */
    fun findById(id: ItemInfoId) = createItem(id)

    fun convert(change: ItemInfoId) = createItem(change)

    /**
     * Returns copies so callers can iterate without holding the lock.
     */
    fun getShortcuts() = synchronized(this) { shortcuts.toMutableList() }

    fun getWidgets() = synchronized(this) { widgets.toMutableList() }

    /**
     * Leaves out non-removable apps and the launcher's own package.
     */
    fun getItems() = synchronized(this) {
        slots.filterNotNull().filter {
            it.isRemovable && it.appInfo.packageName() != host.launcherPackageName
        }
    }

    /**
     * The clone is shallow: it is a new array, but the AppShortcut objects are shared.
     */
    fun getSlots() = synchronized(this) { slots.clone() }

    fun addListener(listener: ModelListener) {
        listeners += listener
    }

    fun removeListener(listener: ModelListener) {
        listeners -= listener
    }

    fun invalidateSorted() = synchronized(this) { sortedItems = null }

    /** Drops the cached order (SMART_SORT changed) and tells the listeners, so the lists are sorted again. */
    fun resort() {
        invalidateSorted()
        // Listeners get the whole sorted list as updated, with empty added and removed lists.
        onItemsChanged(emptyList(), getSortedItems(), emptyList())
    }

    /** Reads the items anew from the database and tells the listeners (MediaCategoryPage after a change). */
    fun reload() {
        synchronized(this) {
            // Loading and clearing the cache share one lock, so the cache cannot outlive the old
            // data. Prompts dispatched during loading run while the lock is held.
            loadFrom(host.databaseHolder)
            sortedItems = null
        }
        onItemsChanged(emptyList(), getSortedItems(), emptyList())
    }

    fun removeItem(itemId: Int) {
        synchronized(this) {
            // Ids outside the array are ignored, and the array never shrinks.
            if (itemId < slots.size) {
                slots[itemId] = null
            }
        }
    }
}
