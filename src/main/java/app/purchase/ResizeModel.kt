package app.purchase

import dralalio.launcher.dialog.DialogHost
import dralalio.launcher.dialog.DialogPresenter
import dralalio.launcher.dialog.SelectionViewHolder

/** The model of the home widget's resize handles ([ResizeDialog]); the widget menu's resize row shows it. */
class ResizeModel : SelectionViewHolder() {
    override fun startImageLoad(host: DialogHost): DialogPresenter<out SelectionViewHolder> = ResizeDialog(host, this)
}

/** The error reporter under the name the resize handles log by. */
typealias LauncherUtils = ErrorReporter
