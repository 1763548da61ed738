package app.purchase

import dralalio.launcher.core.AppContext
import dralalio.launcher.shortcut.ShortcutInfo2
import dralalio.launcher.shortcut.ShortcutInfo3
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The item changes a background task collected from the database (apps and shortcuts added, updated or removed).
 * [commit] applies them to the item model on the main thread and tells its listeners once.
 */
class ShortcutChanges(private val appContext: AppContext) {

    /** A stored item and its new state. */
    sealed class Entry {
        abstract fun createItem(appContext: AppContext): ScreenItem
    }

    class AppEntry(val appShortcut: AppShortcut, val appInfo: AppInfo) : Entry() {
        override fun createItem(appContext: AppContext): ScreenItem = AppShortcut(appContext, AppSummary(appInfo))
    }

    class ShortcutEntry(val shortcutInfo: ShortcutInfo3, val entity: ShortcutInfo2) : Entry() {
        override fun createItem(appContext: AppContext): ScreenItem = ShortcutInfo3(appContext, entity)
    }

    private val added = ArrayList<ScreenItem>()
    private val updated = ArrayList<Entry>()
    private val removed = ArrayList<ItemInfoId>()

    // a label or launch target changed: the sorted list is stale
    private var resort = false

    fun addAppShortcut(item: AppShortcut) {
        added.add(item)
    }

    fun add(item: ScreenItem) {
        added.add(item)
    }

    /** [changed]: the change shows (label, launch target, hidden/disabled state), so the item order is rebuilt. */
    fun update(entry: Entry, changed: Boolean) {
        updated.add(entry)
        if (changed) resort = true
    }

    fun removeItems(ids: List<ItemInfoId>) {
        removed.addAll(ids)
    }

    fun isEmpty(): Boolean = added.isEmpty() && updated.isEmpty() && removed.isEmpty()

    suspend fun commit() = withContext(Dispatchers.Main) {
        if (isEmpty()) return@withContext
        val model = appContext.itemModel

        val removedItems = model.createItems(removed)
        model.applyChanges(removed)

        val updatedItems = updated.map { it.createItem(appContext) }
        updatedItems.forEach { model.addItem(it) }
        added.forEach { model.addItem(it) }

        // the sorted list also holds the items that were built anew (an icon changed): it is stale then too
        if (resort || added.isNotEmpty() || removed.isNotEmpty() || updatedItems.isNotEmpty()) {
            model.invalidateSorted()
        }
        model.onItemsChanged(ArrayList(added), updatedItems, removedItems)
    }
}
