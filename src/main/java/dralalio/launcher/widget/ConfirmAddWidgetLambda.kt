/*
 * Fills in a ConfirmDialog builder for a pending widget request. The positive button restarts
 * widget configuration using the request's fields, and the negative button only cancels.
 */
package dralalio.launcher.widget

import android.app.Activity
import dralalio.launcher.R
import dralalio.launcher.dialog.ConfirmDialog

internal class ConfirmAddWidgetLambda(
    private val pendingRequest: WidgetManager.PendingRequest,
    private val manager: WidgetManager,
    private val activity: Activity
) : (ConfirmDialog.Builder) -> Unit {

    override fun invoke(builder: ConfirmDialog.Builder) {
        builder.setCheckboxTextRes(R.string.dialog_dont_ask)
        builder.setTitle(R.string.dialog_add_widget_post_configuration)
        // The cast needs the pending request to be a PendingWidgetRequest. Any other subtype
        // throws ClassCastException when the button is clicked, not while the dialog is being
        // built.
        builder.setPositiveButton(R.string.button_bind) { _, _ ->
            manager.startWidgetConfiguration(
                (pendingRequest as WidgetManager.PendingWidgetRequest).providerInfo,
                activity,
                pendingRequest.widgetId,
                false,
                pendingRequest.callback,
                pendingRequest.isConfigureAllowed
            )
        }
        builder.setNegativeButton(R.string.cancel)
    }
}
