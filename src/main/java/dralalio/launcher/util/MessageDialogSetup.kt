package dralalio.launcher.util

import dralalio.launcher.R
import dralalio.launcher.dialog.DialogContentView
import dralalio.launcher.dialog.MessageDialog

class MessageDialogSetup(
        private val checkboxText: CharSequence,
        private val message: String
) : (MessageDialog.Builder) -> Unit {

    override operator fun invoke(builder: MessageDialog.Builder) {
        with(builder) {
            setCheckboxText(checkboxText)
            setMessage(message)
            // The button copies the shown message to the clipboard
            setButton(R.string.alert_btn_copy_and_open, onClick = { dialog: DialogContentView, _ ->
                ClipboardHelper.copyToClipboard(dialog.context, message)
            })
            show()
        }
    }
}
