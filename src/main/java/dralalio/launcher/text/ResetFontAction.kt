/*
 * Dialog action that always starts a font load on the parent's host, ignoring which view was
 * clicked.
 */
package dralalio.launcher.text

import android.view.View
import dralalio.launcher.dialog.DialogContentView

internal class ResetFontAction(
    val parent: CustomFontDialogBuilder
) : (DialogContentView, View) -> Unit {
    override fun invoke(dialog: DialogContentView, view: View) {
        parent.owner.launchFontLoad(parent.host);
    }
}
