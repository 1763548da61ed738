package app.purchase

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SortedList
import androidx.recyclerview.widget.SortedListAdapterCallback

/**
 * The rows of a [BaseItemAdapter], kept sorted by [Item.compareTo]. Adding a row that [Item.areItemsTheSame] as one
 * already held replaces that row (the adapter redraws it if its contents changed), so [add] and [addAll] also
 * update rows.
 */
class SortedItems<T : SortedItems.Item<T>>(itemClass: Class<T>, adapter: RecyclerView.Adapter<*>) : Iterable<T> {

    /** A row: its place in the list, its view type (a layout resource) and how it compares to other rows. */
    interface Item<T> : Comparable<T> {
        /** The layout resource of the row; the adapter inflates it and gives it as the view type. */
        fun viewType(): Int

        fun areItemsTheSame(other: T): Boolean

        fun areContentsTheSame(other: T): Boolean
    }

    private val list = SortedList(itemClass, object : SortedListAdapterCallback<T>(adapter) {
        override fun compare(o1: T, o2: T): Int = o1.compareTo(o2)

        override fun areContentsTheSame(oldItem: T, newItem: T): Boolean = oldItem.areContentsTheSame(newItem)

        override fun areItemsTheSame(item1: T, item2: T): Boolean = item1.areItemsTheSame(item2)
    })

    val size: Int
        get() = list.size()

    operator fun get(index: Int): T = list.get(index)

    /** Adds [item], or replaces the row that is the same item. */
    fun add(item: T) {
        list.add(item)
    }

    /** Adds [items], each replacing the row that is the same item. */
    fun addAll(items: Collection<T>) {
        list.addAll(items)
    }

    /** Makes [items] the only rows. */
    fun replaceAll(items: Collection<T>) {
        list.replaceAll(items)
    }

    fun remove(item: T): Boolean = list.remove(item)

    fun clear() {
        list.clear()
    }

    override fun iterator(): Iterator<T> = object : Iterator<T> {
        private var index = 0

        override fun hasNext(): Boolean = index < list.size()

        override fun next(): T {
            if (!hasNext()) throw NoSuchElementException()
            return list.get(index++)
        }
    }
}
