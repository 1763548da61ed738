package dralalio.launcher.dialog

import android.content.Context
import android.view.View
import dralalio.launcher.ui.BaseActivity

/** A message dialog of the launcher as the widget dialogs build it: a [ConfirmDialog] set up through [Builder]. */
object LauncherDialog {
    /** Sets up the [ConfirmDialog] [dialog] being built. */
    class Builder(private val context: Context, private val dialog: ConfirmDialog.Builder) {
        /** The view [layout] above the buttons (the dialog has no title then); [callback] binds it. */
        fun setTheme(layout: Int, callback: (DialogContentView, View) -> Unit) = dialog.setTheme(layout, callback)

        fun setCheckboxTextRes(textReference: Int) = dialog.setCheckboxTextRes(textReference)

        fun setPositiveButtonRes(textReference: Int, callback: (DialogContentView, View) -> Unit) =
            dialog.setPositiveButtonRes(textReference, callback)

        /** The line under the main button: the other choice the dialog leads to. */
        fun setNeutralTextRes(textReference: Int) {
            dialog.negativeText = context.getText(textReference)
        }
    }
}

/** Shows a message dialog set up by [builder] over this activity (none while no launcher activity is shown). */
fun BaseActivity?.showDialog(builder: (LauncherDialog.Builder) -> Unit) {
    val activity = this ?: return
    activity.appComponent().dialogManager.show {
        it.title = ""
        builder(LauncherDialog.Builder(activity, it))
    }
}
