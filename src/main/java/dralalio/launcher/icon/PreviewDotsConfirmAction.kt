/*
 * Callback that takes a dialog and a view, ignores both, and asks the builder's picker task to
 * refresh its preview.
 */
package dralalio.launcher.icon

import android.view.View
import dralalio.launcher.dialog.DialogContentView

internal class PreviewDotsConfirmAction(private val builder: PickerTask.PreviewDialogBuilder) : (DialogContentView, View) -> Unit {
    override fun invoke(dialog: DialogContentView, view: View) {
        builder.pickerTask.refreshPreview()
    }
}
