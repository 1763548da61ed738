package dralalio.launcher.dialog

import android.os.Handler
import android.os.Looper
import app.purchase.PluginActivity
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.util.ChangedKeyTracker
import dralalio.launcher.ui.BaseActivity

/**
 * Shows dialog models in the launcher's current activity and keeps track of the presenters on screen.
 *
 * A model is shown by letting it create its presenter for the current [DialogHost]; the presenter registers
 * itself with [attach] while it is built and leaves with [detach] when it is unbound.
 */
class DialogManager(private val host: LauncherHost) {

    private val presenters = ArrayList<DialogPresenter<out SelectionViewHolder>>()

    /** The window metrics the dialogs lay out by (NotificationReplyDialog places its panel with them). */
    val dialogLayout: app.purchase.DensityUtil get() = host.densityUtil

    /** The window metrics, as the onboarding overlays read their top inset ([app.purchase.DensityUtil.inset]). */
    val job: app.purchase.DensityUtil get() = host.densityUtil

    /**
     * Shows [model] in the current activity.
     *
     * @param stack true to show it above the dialog that is already shown (which then hides itself);
     * false to hide that dialog first
     */
    fun show(model: SelectionViewHolder, stack: Boolean = false) {
        val dialogHost: DialogHost = host.activity ?: return
        if (!stack) {
            presenters.lastOrNull()?.let { hide(it.model) }
        }
        model.holder = dialogHost.dialogType
        model.startImageLoad(dialogHost).onBind()
    }

    /** Shows [dialog] over the dialog already shown, if any, which hides first. */
    fun showDialog(dialog: SelectionViewHolder) = show(dialog)

    /**
     * Shows a message dialog set up by [builder].
     */
    fun show(builder: (ConfirmDialog.Builder) -> Unit) {
        show(ConfirmDialog(host.context, true, builder))
    }

    /**
     * Shows a message dialog set up by [builder]; [cancelable] false keeps it open on back/outside touches.
     */
    fun showDialog(cancelable: Boolean, builder: ConfirmDialog.Builder.() -> Unit) {
        show(ConfirmDialog(host.context, cancelable, builder))
    }

    /**
     * Registers a presenter that was just created; it becomes the dialog of its host and hears of the changes of the
     * window metrics (DensityUtil.Listener) while it is shown.
     */
    fun attach(presenter: DialogPresenter<out SelectionViewHolder>) {
        presenters.add(presenter)
        presenter.host.setDialog(presenter)
        host.densityUtil.addListener(presenter)
    }

    /**
     * Removes a presenter that was unbound; its host shows the dialog below it, if any.
     */
    fun detach(presenter: DialogPresenter<out SelectionViewHolder>) {
        presenters.remove(presenter)
        host.densityUtil.removeListener(presenter)
        if (presenter.host.getDialog() === presenter) {
            presenter.host.setDialog(presenters.lastOrNull { it.host === presenter.host })
        }
    }

    /**
     * Hides the dialog showing [model]. Does nothing if it isn't shown.
     */
    fun hide(model: SelectionViewHolder) {
        val presenter = presenters.lastOrNull { it.model === model } ?: return
        presenter.dismiss()
    }

    /** The plug-in results the launcher's activity hands back to its caller (ContextualProfilesDialog). */
    val pluginResults: ChangedKeyTracker<PluginActivity> get() = host.homeController.getListeners()

    /** Runs [action] on the main thread once the work in hand is done (ContextualProfilesDialog's "add profile"). */
    fun postAction(action: Runnable) {
        Handler(Looper.getMainLooper()).post(action)
    }

    /** Gives the focused view of the dialog shown last the focus again and shows the keyboard for it. */
    fun focusAndShowKeyboard() {
        val presenter = presenters.lastOrNull() ?: return
        presenter.host.activity.currentFocus?.let { presenter.focusAndShowKeyboard(it) }
    }

    /** The model of the message dialog shown last (a message's init action changes it while its view is built). */
    val model: ConfirmDialog
        get() = presenters.last { it.model is ConfirmDialog }.model as ConfirmDialog

    companion object {
        /** Shows a message dialog set up by [builder] in the launcher's activity in front, if any. */
        fun show(context: android.content.Context?, builder: ConfirmDialog.Builder.() -> Unit) {
            context ?: return
            dralalio.launcher.core.LauncherApplication.getOrCreateComponent(context).dialogManager.show(builder)
        }

        /**
         * Shows a message dialog set up by [builder] in [activity]; nothing happens when there is no activity.
         */
        fun show(activity: BaseActivity?, builder: ConfirmDialog.Builder.() -> Unit) {
            activity?.getAppComponent()?.dialogManager?.show(builder)
        }
    }
}
