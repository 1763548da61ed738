/*
 * Checked-state listener that starts a font load on the parent's host, but only when the box
 * becomes unchecked.
 */
package dralalio.launcher.text

import dralalio.launcher.dialog.DialogContentView

internal class ResetConfirmListener(
    val parent: CustomFontDialogBuilder
) : (DialogContentView, Boolean) -> Unit {
    override fun invoke(dialog: DialogContentView, checkedState: Boolean) {
        if (!checkedState) {
            parent.owner.launchFontLoad(parent.host);
        }
    }
}
