package dralalio.launcher.util

import dralalio.launcher.R
import dralalio.launcher.dialog.ConfirmDialog
import dralalio.launcher.dialog.DialogContentView

/**
 * Builder setup used as a function; the shown message is also the text the button copies.
 */
class MessageDialogSetup(
        private val checkboxText: CharSequence,
        private val message: String
) : (ConfirmDialog.Builder) -> Unit {

    override operator fun invoke(builder: ConfirmDialog.Builder) {
        // Qualified references keep reading this setup's properties even where builder members
        // share a name.
        with(builder) {
            title = this@MessageDialogSetup.checkboxText // the label of the shown value (ConfirmDialog needs a title)
            setMessage(this@MessageDialogSetup.message)
            // The button copies the shown message to the clipboard
            setPositiveButtonRes(R.string.alert_btn_copy_and_open, callback = { dialog: DialogContentView, _ ->
                ClipboardHelper.copyToClipboard(dialog.activity, this@MessageDialogSetup.message)
            })
            // shown by DialogManager.show(builder), which applies this setup
        }
    }
}
