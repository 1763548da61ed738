package app.purchase

import android.view.View
import dralalio.launcher.dialog.DialogContentView

/**
 * Handles the dialog button; every path ends by hiding the dialog.
 */
internal class EnableHomeEventsClick(
    private val dialog: EnableHomeEventsDialogLambda
) : (DialogContentView, View) -> Unit {

    override fun invoke(contentView: DialogContentView, view: View) {
        val lambda = dialog
        // Unpaid, the button ("Purchase") offers Pro as the other Pro offers do
        if (lambda.hasPromo) {
            lambda.manager.host.purchaseModel.showUpgrade(view, EntryPoint.FEATURE_PREVIEW)
            contentView.hide()
            return
        }
        // Paid, it turns the events off when they are on, else on
        if (lambda.clearPreference) {
            val editor = lambda.manager.host.preferences.edit()
            editor.putBoolean("dralalio.launcher.key.CALENDAR_EVENTS_ENABLED", false)
            editor.apply()
        } else {
            lambda.manager.host.preferences.edit().putBoolean("dralalio.launcher.key.CALENDAR_EVENTS_ENABLED", true).apply()
        }
        // Only the paid path gets here, so only a toggle marks task 1 complete and shows the
        // calendar prompt.
        dialog.manager.host.onboardingTasks.complete(1L)
        dialog.manager.host.promptManager.show(PromptType.PRO_ONBOARDING_CALENDAR, dialog.manager)
        contentView.hide()
    }
}
