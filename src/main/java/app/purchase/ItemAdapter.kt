package app.purchase

import android.view.View

/**
 * A [BaseItemAdapter] whose rows name their layout ([Item.layoutId]) and whose holders are [RowState]s
 * (ContextualProfilesDialog's profile list).
 */
abstract class ItemAdapter<T : ItemAdapter.Item<T>, VH : ItemAdapter.RowState<T>>(
    itemClass: Class<T>,
    list: List<T>
) : BaseItemAdapter<T>(itemClass, list) {

    /** A row: the layout it is inflated from, and when it is the same row as, or looks the same as, another. */
    interface Item<T> : SortedItems.Item<T> {
        val layoutId: Int

        fun areItemsSame(other: T): Boolean

        fun areContentsSame(other: T): Boolean

        override fun viewType(): Int = layoutId

        override fun areItemsTheSame(other: T): Boolean = areItemsSame(other)

        override fun areContentsTheSame(other: T): Boolean = areContentsSame(other)
    }

    /** The views of a row. */
    abstract class RowState<T>(itemView: View) : BaseItemAdapter.BaseItemViewHolder<T>(itemView)

    /** The holder for a row of the layout [viewType], inflated into [itemView]. */
    abstract fun createHolder(itemView: View, viewType: Int): VH

    override fun createViewHolder(itemView: View, viewType: Int): BaseItemAdapter.BaseItemViewHolder<out T> =
        createHolder(itemView, viewType)
}
