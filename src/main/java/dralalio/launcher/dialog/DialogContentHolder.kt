package dralalio.launcher.dialog

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.annotation.LayoutRes
import app.purchase.DensityUtil

abstract class DialogContentHolder<DM : SelectionViewHolder> (
    host: DialogHost,
    model: DM
) : DialogPresenter<DM>(host, model) {
    protected val inflater: LayoutInflater = host.activity.layoutInflater
    open val container: ViewGroup = host.container

    @get:LayoutRes
    protected abstract val layoutResId: Int

    fun inflateContent(): ViewGroup {
        // Inflates with attachToRoot false so the layout params come from the container, then adds
        // the view itself; the cast throws if the layout's root is not a ViewGroup.
        return inflater.inflate(layoutResId, container, false).also {
            container.addView(it)
        } as ViewGroup
    }

    /** The layout the dialog's content was added to, as the content takes itself off it. */
    protected val ViewGroup.dialogRoot: ViewGroup
        get() = this

    /** Called when the dialog is dismissed: the content lets go of what it set up and takes its views off. */
    protected open fun onDestroy() {
    }

    override fun onDismissed() {
        super.onDismissed()
        // Runs the content's teardown after the presenter's own dismissal handling.
        onDestroy()
    }

    /** The window metrics changed while the dialog is shown ([onDensityChanged]). */
    protected open fun onDimensionsChanged(newDimensions: DensityUtil) {
    }

    /**
     * Subclasses receive density changes through onDimensionsChanged.
     */
    override fun onDensityChanged(densityUtil: DensityUtil) = onDimensionsChanged(densityUtil)

    /** Called once the dialog's content was taken off the screen (ContextualProfilesDialog, when dismissed). */
    protected open fun contentHidden() {
    }
}
