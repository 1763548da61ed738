package dralalio.launcher.dialog

/**
 * A dialog model that builds its own presenter (the calendar sheet, CalendarDialogModel): showing it shows the
 * presenter [createPresenter] gives for the dialog host.
 */
abstract class PermissionDialogModel2 : SelectionViewHolder() {
    abstract fun createPresenter(host: DialogHost): DialogPresenter<out PermissionDialogModel2>

    override fun startImageLoad(host: DialogHost): DialogPresenter<out SelectionViewHolder> = createPresenter(host)
}
