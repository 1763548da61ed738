/*
 * Sets checkbox text and a message on a confirm dialog builder, then shows it. The nested action
 * runs on message init and clears the negative text.
 */
package app.purchase

import dralalio.launcher.R
import dralalio.launcher.dialog.ConfirmDialog as DialogConfig
import dralalio.launcher.dialog.DialogContentView
import android.view.View

object ShowDialogAction: (DialogConfig.Builder) -> Unit {
    override fun invoke(config: DialogConfig.Builder) {
        config.checkboxTextRes = R.string.show_dialog_button
        config.message(R.string.show_dialog_message, dialogInitAction = ClearDialogAction)
        config.show()
    }

    object ClearDialogAction : (DialogContentView, View) -> Unit {
        override fun invoke(dialog: DialogContentView, contentView: View) {
            val config = dialog.dialogManager.model
            // Null clears the negative text held by the dialog manager's model, not the builder.
            config.negativeText = null
        }
    }
}
