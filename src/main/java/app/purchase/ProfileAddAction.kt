package app.purchase

import dralalio.launcher.core.LauncherHost
import dralalio.launcher.ui.HomeActivity

/**
 * Opens the editor of a [profile] that ContextualProfilesDialog's "add profile" just created, with its [items]
 * checked, in the launcher's home activity.
 */
class ProfileAddAction(
    private val launcher: LauncherHost,
    private val profile: ContextualProfileEntry,
    private val items: ProfileFeed
) : Runnable {

    override fun run() {
        val activity = launcher.activity as? HomeActivity ?: return
        launcher.homeController.switchScreen(ProfileEditScreen(activity, profile, items.items), true)
    }
}
