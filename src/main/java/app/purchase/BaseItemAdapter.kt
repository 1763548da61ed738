package app.purchase

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * A list adapter over sorted rows ([SortedItems]). Each row's [SortedItems.Item.viewType] is the layout the row is
 * inflated from; subclasses create the view holder for each layout in [createViewHolder].
 */
abstract class BaseItemAdapter<T : SortedItems.Item<T>>(
    itemClass: Class<T>,
    initialItems: Collection<T> = emptyList()
) : RecyclerView.Adapter<BaseItemAdapter.BaseItemViewHolder<*>>() {

    /** A row's views; [bind] shows a row in them. */
    abstract class BaseItemViewHolder<I>(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun bind(item: I)
    }

    val items: SortedItems<T> = SortedItems(itemClass, this)

    init {
        items.addAll(initialItems)
    }

    /** The holder for a row of [viewType], whose views were inflated into [itemView]. */
    protected abstract fun createViewHolder(itemView: View, viewType: Int): BaseItemViewHolder<out T>

    override fun getItemViewType(position: Int): Int = items[position].viewType()

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseItemViewHolder<*> =
        createViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false), viewType)

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: BaseItemViewHolder<*>, position: Int) {
        (holder as BaseItemViewHolder<T>).bind(items[position])
    }

    /** The row [holder] shows now, or null while it shows none. */
    @Suppress("UNCHECKED_CAST")
    private fun <I : T> itemOf(holder: BaseItemViewHolder<I>): I? {
        val position = holder.bindingAdapterPosition
        return if (position == RecyclerView.NO_POSITION || position >= items.size) null else items[position] as I
    }

    /** A click on [view] calls [listener] with the row [holder] shows. */
    fun <I : T> bindClickListener(holder: BaseItemViewHolder<I>, view: View, listener: (View, I) -> Unit) {
        view.setOnClickListener { clicked -> itemOf(holder)?.let { listener(clicked, it) } }
    }

    /** Like [bindClickListener], with the row first. */
    fun <I : T> setActionClick(holder: BaseItemViewHolder<I>, view: View, listener: (I, View) -> Unit) {
        view.setOnClickListener { clicked -> itemOf(holder)?.let { listener(it, clicked) } }
    }

    /**
     * A long press on [view] calls [predicate] with the row [holder] shows; when it returns true the press is
     * consumed, so it is not also taken as a click that selects the row.
     */
    fun <I : T> setSkipSelection(holder: BaseItemViewHolder<I>, view: View, predicate: (View, I) -> Boolean) {
        view.setOnLongClickListener { pressed -> itemOf(holder)?.let { predicate(pressed, it) } ?: false }
    }
}
