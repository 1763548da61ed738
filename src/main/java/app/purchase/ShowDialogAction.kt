package app.purchase

import dralalio.launcher.dialog.ConfirmDialog as DialogConfig
import dralalio.launcher.dialog.DialogContentView
import android.view.View

object ShowDialogAction: (DialogConfig.Builder) -> Unit {
    override fun invoke(config: DialogConfig.Builder) {
        config.checkboxTextRes = 2131821208
        config.message(2131821207, dialogInitAction = ClearDialogAction)
        config.show()
    }

    object ClearDialogAction : (DialogContentView, View) -> Unit {
        override fun invoke(dialog: DialogContentView, contentView: View) {
            val config = dialog.dialogManager.model
            config.negativeText = null
        }
    }
}
