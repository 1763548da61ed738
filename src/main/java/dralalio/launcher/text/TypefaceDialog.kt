/*
 * Shows a sheet of typeface options and reports the chosen ids when it closes. TypefaceOptions
 * builds rows through OptionBuilder, and its startImageLoad creates the sheet. The sheet's adapter
 * clears skipSelection on a row click and may hide the sheet. onHidden reports the selected ids
 * unless skipSelection is still set.
 */
package dralalio.launcher.text

import android.graphics.Typeface
import android.view.View
import androidx.annotation.StringRes
import dralalio.launcher.R
import dralalio.launcher.core.Launcher
import dralalio.launcher.dialog.DialogHost
import dralalio.launcher.dialog.DialogPresenter
import dralalio.launcher.dialog.MultiChoiceDialog
import dralalio.launcher.dialog.SelectionSheet
import dralalio.launcher.dialog.SelectionViewHolder

class TypefaceDialog(
    host: DialogHost,
    options: TypefaceOptions
) : SelectionSheet<TypefaceDialog.TypefaceOptions>(host, options, options.title)
{
    class TypefaceOptions(context: Launcher, init: MultiChoiceDialog<RowState>.Builder.() -> Unit)
        : MultiChoiceDialog<RowState>(context, init)
    {

        override fun createBuilder(): Builder
            = OptionBuilder()
        inner class OptionBuilder : Builder()
        {
            // With neither title nor a non-zero titleRes, getText(0) is called; description stays
            // null when descriptionRes is 0.
            fun addOption(
                id: RowState,
                @StringRes titleRes: Int = 0,
                title: CharSequence = context.getText(titleRes),
                @StringRes descriptionRes: Int = 0,
                description: CharSequence? = if (descriptionRes == 0) null else context.getText(descriptionRes),
                checked: Boolean = false,
                fontToApply: Typeface?,
                clickPredicate: ((View) -> Boolean)? = null
            ) {
                // The current list size becomes the order, so the first option gets 0 and the
                // third gets 2.
                itemList.add(
                    TextItemAdapter.TextItem(title, description, null, itemList.size, id,
                        checked, R.layout.row_font_item, true, fontToApply, clickPredicate)
                )
            }
        }

        override fun startImageLoad(host: DialogHost): DialogPresenter<out SelectionViewHolder>
            = TypefaceDialog(host, this)
    }

    /**
     * Starts true only when empty selection is allowed, so closing without a click then reports
     * nothing.
     */
    private var skipSelection = options.allowEmptySelection

    private val adapter = TextItemAdapter(options.items, {
        skipSelection = false
        if(options.dismissOnSelect)
        {
            hide()
        }
    }, { hide() }, this)

    init
    {
        recyclerView.adapter = adapter
    }

    override fun onHidden()
    {
        super.onHidden()
        // If allowEmptySelection is false, this runs on every hide, even with no click.
        if(!skipSelection)
        {
            model.selectionCallback?.invoke(adapter.getSelectedIds())
        }
    }
}
