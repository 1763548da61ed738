package dralalio.launcher.dialog

import android.view.View
import android.view.inputmethod.InputMethodManager
import app.purchase.DensityUtil
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.dialog.DialogContentHolder
import dralalio.launcher.ui.BaseActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

/**
 * Each presenter runs its own main-thread coroutine scope. The scope lives until onUnbind cancels
 * it.
 */
abstract class DialogPresenter<DM : SelectionViewHolder>(
    val host: DialogHost,
    val model: DM
) : DensityUtil.Listener, CoroutineScope by MainScope() {

    open val activity: BaseActivity = host.getHostActivity()
    val dialogManager: DialogManager = host.getDialogManager()

    /** The launcher this dialog belongs to. */
    val launcher: LauncherHost
        get() = host.getAppComponent()
    val appContext: LauncherHost
        get() = launcher

    /** The launcher this dialog belongs to, as a call. */
    fun launcher(): LauncherHost = launcher

    init {
        // Registered with the dialog manager from construction until onUnbind detaches it.
        dialogManager.attach(this)
    }

    abstract fun onBind()

    open fun onUnbind() {
        // Cancels all coroutines launched in this scope. The presenter cannot launch again
        // afterwards.
        coroutineContext.cancel()
        dialogManager.detach(this)
    }

    /**
     * Takes the dialog off the screen: it is unbound at once; subclasses also remove their views.
     */
    open fun dismiss() {
        // Unbinding comes first, so onDismissed runs with coroutines already cancelled and the
        // manager detached.
        onUnbind()
        onDismissed()
    }

    /**
     * Called by [dismiss] once the dialog was unbound; subclasses release what they set up in the activity.
     */
    protected open fun onDismissed() {
    }

    /**
     * The back key was pressed while this dialog is shown: it hides a dismissible dialog unless a subclass does otherwise.
     */
    open fun onBackPressed() {
        if (model.isDismissible()) hide()
    }

    fun focusAndShowKeyboard(view: View) {
        view.requestFocus()
        host.getInputMethodManager().showSoftInput(
            view,
            InputMethodManager.SHOW_IMPLICIT
        )

        // Hide the keyboard again once the view loses focus.
        view.setOnFocusChangeListener(object: View.OnFocusChangeListener {
            override fun onFocusChange(v: View, hasFocus: Boolean) {
                if (!hasFocus) {
                    host.getInputMethodManager().hideSoftInputFromWindow(v.windowToken, 0)
                }
            }
        })
    }

    open fun hide() {
        // Hiding goes through the dialog manager with the model rather than calling dismiss
        // directly.
        dialogManager.hide(model)
    }

    override fun onDensityChanged(densityUtil: DensityUtil) {

    }
}
