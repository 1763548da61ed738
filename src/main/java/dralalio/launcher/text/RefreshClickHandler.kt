/*
 * Refresh-click handler that ignores both arguments and passes the builder's presenter to the font
 * manager's setClicked.
 */
package dralalio.launcher.text

import android.view.View
import dralalio.launcher.dialog.DialogContentView

internal class RefreshClickHandler(private val dialogBuilder: FontDialogBuilder) : (DialogContentView, View) -> Unit  {
    override fun invoke(dialogContentMenuView: DialogContentView, refreshButton: View)  {
        dialogBuilder.fontManager.setClicked(dialogBuilder.presenter)
    }
}
