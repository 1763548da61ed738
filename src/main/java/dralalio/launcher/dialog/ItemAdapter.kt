/*
 * Drives a list dialog whose rows are plain text, action rows or checkable rows, each row kind
 * choosing its layout through viewType, which createViewHolder maps to one of three view holders.
 * Rows are kept in the base adapter's items, ordered and identified by their order value. Clicks
 * never mutate a row: the holders add inverted copies to items, then fire checkChannel for actions
 * or selectChannel for checkable rows. Thumbnails for checkable rows load in coroutines on the
 * lifecycle scope, and getSelectedIds reads back the ids of checked rows.
 */
package dralalio.launcher.dialog

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView

import app.purchase.BaseItemAdapter
import app.purchase.BaseItemAdapter.BaseItemViewHolder
import app.purchase.SortedItems

import dralalio.launcher.R
import dralalio.launcher.util.SwitchCaseException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * selectChannel fires after every checkable-row click and checkChannel after every action-row
 * click; neither receives the clicked row.
 */
open class ItemAdapter<ItemId>(
    list: List<ListItem>,
    private val selectChannel: () -> Unit,
    private val checkChannel: () -> Unit,
    private val lifecycle: CoroutineScope
) : BaseItemAdapter<ItemAdapter.ListItem>(ListItem::class.java, list) {

    /**
     * The layout resource doubles as the view type, so it must be one that createViewHolder
     * accepts or binding throws SwitchCaseException.
     */
    open class TextItem(
        val text: CharSequence,
        order: Int,
        private val layoutRes: Int
    ) : ListItem(order) {
        override fun viewType(): Int = layoutRes
    }

    /**
     * The default layout value is the same number createViewHolder maps to ActionViewHolder, so
     * the two must change together.
     */
    open class ActionItem(
        text: CharSequence,
        order: Int,
        layoutRes: Int = 2131558475,
        val onClick: (View.() -> Unit)?
    ) : TextItem(text, order, layoutRes)


    abstract class ListItem(val order: Int) : SortedItems.Item<ListItem> {

        /**
         * Lower order sorts first, so a row with order 1 precedes one with order 3.
         */
        override fun compareTo(other: ListItem): Int = order - other.order

        /**
         * Order is the identity key, so two rows sharing an order count as the same row.
         */
        override fun areItemsTheSame(other: ListItem): Boolean = order == other.order

        /**
         * Plain rows never report changed content; subclasses narrow this.
         */
        override fun areContentsTheSame(other: ListItem): Boolean = true
    }


    open class CheckableItem<ItemId>(
        text: CharSequence,
        val description: CharSequence?,
        val onClick: (suspend () -> Drawable?)?,
        order: Int,
        val itemId: ItemId,
        private val checked: Boolean,
        layoutRes: Int,
        private val checkable: Boolean
    ) : TextItem(text, order, layoutRes) {

        var drawable: Drawable? = null
        /**
         * Rows without an onClick are placeholders, and copies carry the flag over because only
         * this class can set it.
         */
        var isPlaceholder = onClick == null
            private set
        val isChecked: Boolean
            get() = checked
        val isCheckable: Boolean
            get() = checkable


        /**
         * Throws IllegalArgumentException if compared with a row that is not checkable; onClick is
         * compared by reference.
         */
        override fun areContentsTheSame(other: ListItem): Boolean {
            require(other is CheckableItem<*>)
            return super.areContentsTheSame(other)
                    && isChecked == other.isChecked
                    && onClick == other.onClick
        }


        // Copy with the checked state inverted
        open fun copy(): CheckableItem<ItemId> {
            val newItem = CheckableItem<ItemId>(
                text, description, onClick, order, itemId, !isChecked, viewType(), isCheckable
            )
            // Carries over the already loaded drawable so the copy does not start from an empty
            // image.
            newItem.drawable = this.drawable
            newItem.isPlaceholder = this.isPlaceholder
            return newItem
        }
    }


    /**
     * An unknown view type ends in SwitchCaseException rather than a default holder.
     */
    override fun createViewHolder(view: View, viewType: Int): BaseItemViewHolder<out ListItem> =
        when (viewType) {
            2131558475 -> ActionViewHolder<ActionItem>(view)
            R.layout.section_header_item, R.layout.subsection_header -> TextViewHolder<TextItem>(view)
            R.layout.checkable_item_layout, R.layout.radio_button_item_layout,
            R.layout.selectable_item_layout, R.layout.switchable_item_layout
            -> CheckableViewHolder<CheckableItem<ItemId>>(view)
            else -> throw SwitchCaseException(viewType)
        }


    open inner class TextViewHolder<Item : TextItem>(itemView: View) : BaseItemViewHolder<Item>(itemView) {

        protected val titleView: TextView = itemView.findViewById(R.id.text)


        override fun bind(item: Item) {
            titleView.text = item.text
        }
    }


    open inner class ActionViewHolder<Item : ActionItem>(itemView: View) : TextViewHolder<Item>(itemView) {

        init {
            bindClickListener<Item>(this, itemView) { view, item ->
                handleClick(view, item)
            }
        }


        private fun handleClick(view: View, item: ActionItem) {
            item.onClick?.invoke(view)
            checkChannel.invoke()
        }
    }


    open inner class CheckableViewHolder<Item : CheckableItem<ItemId>>(itemView: View) : TextViewHolder<Item>(itemView) {

        /**
         * The check widget and image are looked up as optional, so layouts without them still
         * bind.
         */
        private val checkBox: CompoundButton? = itemView.findViewById(R.id.checkWidget)
        private val descriptionView: TextView = itemView.findViewById(R.id.description)
        private val imageView: ImageView? = itemView.findViewById(R.id.image)
        /**
         * Tracks the image coroutine so a rebind can cancel the previous row's load.
         */
        private var imageJob: Job? = null


        init {
            bindClickListener(this, itemView) { view, item ->
                handleClick(view, item)
            }
        }


        /**
         * For a checkable row, clicking one that is already checked changes nothing; clicking an
         * unchecked one adds inverted copies of every checked checkable row plus the clicked one.
         * With A checked and B clicked, A is added unchecked and B checked, leaving one selection.
         * Other rows simply toggle.
         */
        private fun handleClick(view: View, item: CheckableItem<ItemId>) {
            if (item.isCheckable) {
                if (!item.isChecked) {
                    items.addAll(
                        items.mapNotNull {
                            val c = it as? CheckableItem<ItemId>
                            if (c != null && c.isCheckable) {
                                // Comparison is with the clicked instance itself, and copy()
                                // inverts its checked state.
                                if (c.isChecked || c == item) c.copy() else null
                            } else
                                null
                        }
                    )
                }
            }
            else
                items.add(item.copy())
            selectChannel.invoke()
        }


        private fun bindImage(item: Item, imageView: ImageView) {
            // A recycled holder may still have a load running for its previous row.
            if (imageJob != null) {
                imageJob!!.cancel()
                imageJob = null
            }
            // Rows without onClick hide the image entirely.
            imageView.visibility = if (item.onClick == null) View.GONE else View.VISIBLE
            if (item.isPlaceholder) {
                imageView.setImageDrawable(item.drawable)
            } else {
                // Clears the old picture and hides the view before the coroutine runs, so a stale
                // image is not shown.
                imageView.setImageDrawable(null)
                imageView.alpha = 0.0f
                AssureImageLoadedCoroutine(
                    item, imageView
                ).also { imageJob = lifecycle.launch(block = it) }
            }
        }


        override fun bind(item: Item) {
            super.bind(item)

            checkBox?.let { it.isChecked = item.isChecked }

            val description = item.description
            descriptionView.run {
                // Null and empty descriptions both collapse the view.
                if (description.isNullOrEmpty())
                    visibility = View.GONE
                else {
                    visibility = View.VISIBLE
                    text = description
                }
            }

            imageView?.let { bindImage(item, it) }
        }
    }


    /**
     * Rows are added to the base adapter's items; ordering and matching follow order, compareTo
     * and areItemsTheSame.
     */
    fun submitItems(list: Collection<ListItem>) {
        items.addAll(list)
    }

    /**
     * Collects the itemId of each checked checkable row in items order, and is empty when none is
     * checked.
     */
    fun getSelectedIds(): Collection<ItemId> =
        items.mapNotNull {
            val c = (it as? CheckableItem<ItemId>)
            if (c?.isChecked == true) {
                c.itemId
            } else {
                null
            }
        }
}
