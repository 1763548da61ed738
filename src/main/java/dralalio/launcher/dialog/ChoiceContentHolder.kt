/*
 * Fills the sheet's recycler view with a MultiChoiceDialog's items, shows its optional icon, and
 * on hide passes the adapter's selected ids to the model's callback.
 */
package dralalio.launcher.dialog

import android.view.View
import android.widget.ImageView
import dralalio.launcher.R

/**
 * UI holder for dialogs that allow items to be selected.
 */
class ChoiceContentHolder<ItemId> constructor(
    host: DialogHost,
    model: MultiChoiceDialog<ItemId>,
) : SelectionSheet<MultiChoiceDialog<ItemId>>(host, model, model.title) {

    private val iconView: ImageView = sheet.findViewById(R.id.icon)
    private val adapter: ItemAdapter<ItemId> = ItemAdapter(
        model.items,
        {
            // Clearing allowEmpty makes onHidden report the selection.
            allowEmpty = false
            if (model.dismissOnSelect) hide()
        },
        { hide() },
        this,
    )

    /**
     * While true, hiding skips the selection callback.
     */
    private var allowEmpty = model.allowEmptySelection

    init {
        val icon = model.icon
        if (icon != null) {
            iconView.visibility = View.VISIBLE
            if (!model.cancelable) {
                // A dialog that cannot be cancelled shows its icon untinted.
                iconView.imageTintList = null
            }
            iconView.setImageDrawable(icon)
        } else {
            iconView.visibility = View.GONE
        }
        recyclerView.adapter = adapter
    }

    override fun onSettled() {
        super.onSettled()
        // Runs after the first settle; an empty list leaves the adapter's initial items.
        if (model.callbackItems.isNotEmpty()) {
            adapter.submitItems(model.callbackItems)
        }
    }

    override fun onHidden() {
        super.onHidden()
        if (!allowEmpty) {
            model.selectionCallback?.invoke(adapter.getSelectedIds())
        }
    }
}
