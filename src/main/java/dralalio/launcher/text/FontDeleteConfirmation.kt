package dralalio.launcher.text

import android.view.View
import dralalio.launcher.dialog.ConfirmDialog
import dralalio.launcher.dialog.DialogContentView

/** The builder of the font chooser's options (TypefaceDialog's), as the history rows name it. */
typealias OptionBuilder = TypefaceDialog.TypefaceOptions.OptionBuilder

// The words of the confirmation that FontFileLongClickListener shows before it deletes a history font.

/** The main button names the font [text]. */
internal fun ConfirmDialog.Builder.setCheckboxText(text: CharSequence) {
    checkboxText = text
}

/** The question the confirmation asks ([textReference]). */
internal fun ConfirmDialog.Builder.setPositiveText(textReference: Int) = setMessage(textReference)

/** The confirmation's title [textReference] and what its main button does ([callback]). */
internal fun ConfirmDialog.Builder.setNeutralAction(textReference: Int, callback: (DialogContentView, View) -> Unit) {
    setTitle(textReference)
    setButtons(checkboxText, positiveText, negativeText, callback)
}

/** A touch outside closes the confirmation. */
internal fun ConfirmDialog.Builder.setDefaults() = setCancelable(true)

/** [callback] runs when the confirmation closes, told whether its button was pressed. */
internal fun ConfirmDialog.Builder.setCheckedListener(callback: (DialogContentView, Boolean) -> Unit) {
    checkedCallback = callback
}
