package dralalio.launcher.dialog

import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.lifecycle.LifecycleOwner
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.ui.BaseActivity

/**
 * An activity that can show dialog sheets. It holds the dialog presenter it currently shows and the views the
 * presenters add their content to.
 */
interface DialogHost : LifecycleOwner {

    fun getHostActivity(): BaseActivity

    fun getInputMethodManager(): InputMethodManager

    fun getDialog(): DialogPresenter<out SelectionViewHolder>?

    fun setDialog(k: DialogPresenter<out SelectionViewHolder>?)

    fun getAppComponent(): LauncherHost

    /**
     * The kind of screen this host is; given to every dialog model shown in it.
     */
    val dialogType: SheetMode

    /**
     * The root of the activity's own views. Sheets are added to it, above the activity's content.
     */
    fun getContentView(): ViewGroup = getHostActivity().findViewById(android.R.id.content)

    val activity: BaseActivity
        get() = getHostActivity()

    /**
     * The layout that dialog sheets and their dismiss overlays are added to.
     */
    val rootLayout: ViewGroup
        get() = getContentView()

    /**
     * The layout that dialog content is inflated into when a dialog has no container of its own.
     */
    val container: ViewGroup
        get() = getContentView()

    fun getDialogManager(): DialogManager = getAppComponent().dialogManager
}
