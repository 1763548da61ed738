/*
 * Click handler that reports a deselection, passing false to the optional listener.
 */
package dralalio.launcher.dialog

import android.view.View

internal class DeselectionClick(
    private val selected: Boolean,
    private val listener: ((DialogContentView, Boolean) -> Unit)?
) : (DialogContentView, View) -> Unit {
    override fun invoke(dialogContentView: DialogContentView, view: View) {
        // Unselected items ignore the click.
        if (selected) {
            listener?.invoke(dialogContentView, false)
        }
    }
}
