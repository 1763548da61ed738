package app.purchase

import dralalio.launcher.R
import dralalio.launcher.dialog.ConfirmDialog

/**
 * Sets up the dialog that asks the user to update the launcher (UpdateChecker.maybeShowUpdateDialog): its main button
 * opens the store page or the download link, the second one closes it.
 */
object UpdateRequiredDialog : (ConfirmDialog.Builder) -> Unit {
    override fun invoke(builder: ConfirmDialog.Builder) {
        builder.setTitleRes(R.string.update_required_title)
        builder.setContent(R.layout.dialog_icon, CheckboxContent)
        builder.setMessageRes(R.string.update_required_message)
        builder.setNegativeButtonRes(R.string.update_required_action) { dialog, view ->
            dialog.launcher.updateChecker.openDownloadLink(view)
        }
        builder.setPositiveButtonRes(R.string.action_dismiss)
    }
}
