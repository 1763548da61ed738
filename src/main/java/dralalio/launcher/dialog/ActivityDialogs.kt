package dralalio.launcher.dialog

import dralalio.launcher.ui.BaseActivity

/** Shows the message dialog [builder] sets up in this activity; nothing happens when there is no activity. */
fun BaseActivity?.showDialog(builder: (ConfirmDialog.Builder) -> Unit) = DialogManager.show(this, builder)
