package dralalio.launcher.widget

import app.purchase.ItemInfo
import dralalio.launcher.core.LauncherHost
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A dock of the home screen: the slot that holds one item (the home widget). [replace] puts another item in it;
 * its listeners ([WidgetManager]) release the item that was replaced.
 */
class WidgetDock<T : ItemInfo>(initial: T?) {

    interface FeedListener {
        /** [old] left the dock and [newValue] took its place; [flags] is 0 for a plain replacement. */
        fun onReplaced(flags: Int, old: ItemInfo?, newValue: ItemInfo?)
    }

    private val listeners = CopyOnWriteArrayList<FeedListener>()

    /** The item in the dock, or null when it is empty. */
    @Volatile
    var item: T? = initial
        private set

    /** True when the dock holds an item, so that a new one replaces it. */
    fun hasFeed(): Boolean = item != null

    fun addListener(listener: FeedListener) {
        listeners.addIfAbsent(listener)
    }

    fun removeListener(listener: FeedListener) {
        listeners.remove(listener)
    }

    /** Puts [newItem] in the dock (null empties it). */
    fun replace(newItem: T?) {
        val old = item
        if (old == newItem) return
        newItem?.persist()
        item = newItem
        listeners.forEach { it.onReplaced(0, old, newItem) }
    }
}

/** The dock of the home widget. */
typealias CurrentDock = WidgetDock<ResizableWidget>

/** A dock of widget items, under the name [AddWidgetCoroutine] uses. */
typealias WidgetFeed<T> = WidgetDock<T>

/**
 * The docks of the home screen; [current] holds the home widget, first the one the item model loaded.
 */
class ItemCollection(core: LauncherHost) {

    val current: CurrentDock = WidgetDock(core.itemModel.getWidgets().firstOrNull())

    init {
        // A widget put in the dock joins the item model (the replaced one leaves it: WidgetManager.onReplaced)
        current.addListener(object : WidgetDock.FeedListener {
            override fun onReplaced(flags: Int, old: ItemInfo?, newValue: ItemInfo?) {
                if (newValue is ResizableWidget) core.itemModel.addItem(newValue)
            }
        })
    }

    /** Puts [item] in the current dock; nothing changes when it is there already. */
    fun setItem(item: ResizableWidget) {
        current.replace(item)
    }
}
