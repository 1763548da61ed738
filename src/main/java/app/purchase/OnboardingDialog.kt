package app.purchase

import dralalio.launcher.R
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.dialog.ConfirmDialog

/**
 * The onboarding step shown once the user accepted the "get started" screen (FirstStartDialog): it tells the user
 * that the apps are on the home screen; its button (the only way to close it) ends onboarding with [model]'s finish().
 */
class OnboardingDialog(launcher: LauncherHost, model: OnboardingViewModel) : ConfirmDialog(launcher.context, false, { builder ->
    builder.setTitle(R.string.onboarding_ready_title)
    builder.setMessage(R.string.onboarding_ready_message)
    builder.setPositiveAction(R.string.onboarding_ready_button) { _, _ -> model.finish() }
}) {
    override fun isDismissible(): Boolean = false
}
