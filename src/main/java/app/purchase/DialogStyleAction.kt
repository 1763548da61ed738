/*
 * Sets up a launcher confirm dialog builder with a checkbox label, a message and a title, all
 * taken from string resources.
 */
package app.purchase

import dralalio.launcher.R
import dralalio.launcher.dialog.ConfirmDialog as LauncherDialog

internal object DialogStyleAction : (LauncherDialog.Builder) -> Unit {
    override fun invoke(builder: LauncherDialog.Builder) {
        builder.setCheckboxTextRes(dralalio.launcher.R.string.DontShowMe)
        builder.setMessageRes(R.string.purchases_delete_message)
        builder.setTitleRes(R.string.DeletePurchaseQuestion)
    }
}
