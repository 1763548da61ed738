package app.purchase

import android.view.View
import android.widget.ImageView
import dralalio.launcher.R
import dralalio.launcher.dialog.DialogContentView

/** Binds the icon view of a prompt dialog (R.layout.dialog_icon, see UpdateChecker's tips): the launcher's icon. */
object CheckboxContent : (DialogContentView, View) -> Unit {
    override fun invoke(dialog: DialogContentView, view: View) {
        (view as ImageView).setImageResource(R.mipmap.ic_launcher)
    }
}
