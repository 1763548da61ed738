package dralalio.launcher.dialog

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.annotation.LayoutRes

abstract class DialogContentHolder<DM : SelectionViewHolder> (
    host: DialogHost,
    model: DM
) : DialogPresenter<DM>(host, model) {
    protected val inflater: LayoutInflater = host.activity.layoutInflater
    open val container: ViewGroup = host.container

    @get:LayoutRes
    protected abstract val layoutResId: Int

    fun inflateContent(): ViewGroup {
        return inflater.inflate(layoutResId, container, false).also {
            container.addView(it)
        } as ViewGroup
    }

    /** Called once the dialog's content was taken off the screen (ContextualProfilesDialog, when dismissed). */
    protected open fun contentHidden() {
    }
}
