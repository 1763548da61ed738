package dralalio.launcher.weather

import dralalio.launcher.R
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.dialog.ConfirmDialog
import dralalio.launcher.dialog.DialogContentView
import dralalio.launcher.dialog.DialogManager
import dralalio.launcher.dialog.MultiChoiceDialog
import dralalio.launcher.dialog.SelectionViewHolder
import android.view.View

// The dialog calls of the weather code, under the names it uses, on the dialog classes of dralalio.launcher.dialog.

/** Shows [model] in place of the dialog shown now. */
internal fun DialogManager.showDialog(model: SelectionViewHolder) = show(model)

/**
 * Shows a message dialog set up by [builder] in place of the dialog shown now. The weather's message dialogs (city
 * search, address confirmation) set no title: they carry that of the fixed location, which [builder] may replace.
 */
internal fun DialogManager.showWith(builder: (ConfirmDialog.Builder) -> Unit) =
    show { it.setTitle(R.string.settings_item_location_fixed); builder(it) }

/** @see showWith */
internal fun DialogManager.show(configure: (ConfirmDialog.Builder) -> Unit) = showWith(configure)

/** The dialog manager, whose next [DialogManager.show] first hides the dialog shown now. */
internal fun LauncherHost.hide(): DialogManager = dialogManager

/** [text] is shown as the message of the dialog. */
internal fun ConfirmDialog.Builder.setPreviewFeature(text: CharSequence) = setMessage(text)

/** The text [textRes] is shown as the message of the dialog. */
internal fun ConfirmDialog.Builder.setPreviewFeature(textRes: Int) = setMessageRes(textRes)

/** The main button, labelled [textRes], runs [onClick]. */
internal fun ConfirmDialog.Builder.addButtonRes(textRes: Int, onClick: ((DialogContentView, View) -> Unit)? = null) =
    setNegativeButtonRes(textRes, callback = onClick)

/** [onSelect] gets the chosen item; [checkedVal]: the dialog closes once an item is chosen. */
internal fun <T> MultiChoiceDialog<T>.Builder.onSelectionComplete(checkedVal: Boolean, onSelect: (T) -> Unit) =
    onSingleSelectionComplete(dismissOnSelect = checkedVal) { chosen -> if (chosen != null) onSelect(chosen) }

/** [callback] gets the selection when the dialog closes. */
internal fun <T> MultiChoiceDialog<T>.Builder.setCallbackItems(callback: (Collection<T>) -> Unit) =
    onSelectionComplete(selectionCallback = callback)
