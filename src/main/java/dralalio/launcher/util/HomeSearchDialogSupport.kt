package dralalio.launcher.util

import android.graphics.drawable.Drawable
import android.view.View
import app.purchase.ItemModel
import app.purchase.ScreenItem
import dralalio.launcher.dialog.ConfirmDialog
import dralalio.launcher.dialog.DialogContentView

// The builder calls, item and model members that HomeSearchDialogConfigurator names.

/** The main button names the item [text]. */
internal fun ConfirmDialog.Builder.setCheckboxText(text: CharSequence) {
    checkboxText = text
}

/** The button labelled [textReference] that runs [callback] (the confirm dialog's [ConfirmDialog.Builder.setPositiveButtonRes]). */
internal fun ConfirmDialog.Builder.setPositiveRes(textReference: Int, callback: (DialogContentView, View) -> Unit) =
    setPositiveButtonRes(textReference, callback)

/** The item's icon as loaded so far (null while it loads). */
internal val ScreenItem.iconDrawable: Drawable?
    get() = icon

/**
 * Takes [item] out of the model (an app's slot, a shortcut or a widget, by its id) and tells the listeners, so the
 * lists drop it.
 */
internal fun ItemModel.removeItem(item: ScreenItem) {
    applyUpdate(item.itemInfoId)
    invalidateSorted()
    onItemsChanged(emptyList(), emptyList(), listOf(item))
}
