/*
 * Adapts font choice rows for a list dialog: row_font_item rows get a FontViewHolder, and other
 * view types fall back to the parent's holders. Each TextItem carries a typeface for its title and
 * an optional click predicate. The holder wires the predicate in when it is built and applies the
 * typeface on every bind.
 */
package dralalio.launcher.text

import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.view.View
import dralalio.launcher.R
import app.purchase.BaseItemAdapter.BaseItemViewHolder
import dralalio.launcher.dialog.ItemAdapter
import kotlinx.coroutines.CoroutineScope

class TextItemAdapter(
    items: List<ListItem>,
    viewHolderClickListener: () -> Unit,
    dismissListener: () -> Unit,
    scope: CoroutineScope
)
 : ItemAdapter<RowState>(items, viewHolderClickListener, dismissListener, scope)
{
    inner class FontViewHolder(view: View) : CheckableViewHolder<TextItem<RowState>>(view)
    {
        init
        {
            // Rows whose click predicate returns true do not change the selection
            setSkipSelection(this, itemView) { clickedView: View, item: TextItem<RowState> ->
                item.clickPredicate?.invoke(clickedView) ?: false
            }
        }

        override fun bind(item: TextItem<RowState>)
        {
            super.bind(item)
            item.apply {
                titleView.apply {
                    // Set after super.bind so the title shows in the option's own font; a null
                    // fontToApply is passed through as is.
                    typeface = fontToApply
                }
            }
        }
    }

    /**
     * The placeholder argument fills the same base slot that copy later fills with viewType(), and
     * the dialog passes the row layout id there.
     */
    class TextItem<ItemId>(
        title: CharSequence,
        description: CharSequence?,
        imageLoader: (suspend () -> Drawable?)?,
        order: Int,
        itemId: ItemId,
        isChecked: Boolean,
        placeholder: Int,
        isCheckable: Boolean,
        val fontToApply: Typeface?,
        val clickPredicate: ((View) -> Boolean)?
    ) : CheckableItem<ItemId>(title, description, imageLoader, order, itemId, isChecked, placeholder, isCheckable)
    {
        // Copy with the checked state flipped; the image loader is not carried over
        override fun copy(): CheckableItem<ItemId> =
            TextItem(text, description, null, order, itemId, !isChecked, viewType(), isCheckable,
                fontToApply, clickPredicate)

        /**
         * Throws IllegalArgumentException for a non-TextItem. Otherwise two items match only if
         * the base contents match and the checked flags agree, so a row whose check flipped counts
         * as changed.
         */
        override fun areContentsTheSame(other: ListItem): Boolean {
            require(other is TextItem<*>)
            return super.areContentsTheSame(other) && isChecked == other.isChecked
        }
    }

    override fun createViewHolder(view: View, viewType: Int): BaseItemViewHolder<out ListItem>
    {
        return when(viewType)
        {
            // Matches the placeholder the dialog passes for each option.
            R.layout.row_font_item -> FontViewHolder(view)
            else -> super.createViewHolder(view, viewType)
        }
    }
}
