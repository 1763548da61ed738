package dralalio.launcher.ui

import dralalio.launcher.core.LauncherHost

/**
 * Knows the launcher activity in front ([LauncherHost.activity], where dialogs are shown) and gives the back key to
 * the dialog shown in it before the activity handles the key itself.
 */
class BackHandler(private val host: LauncherHost) {

    /** [activity] came to the front (created or resumed). */
    fun attach(activity: BaseActivity) {
        host.activity = activity
    }

    /** [activity] is destroyed: it is no longer the activity in front. */
    fun detach(activity: BaseActivity) {
        if (host.activity === activity) {
            host.activity = null
        }
    }

    /** Hides the dialog of the activity in front, if one is shown. Returns true when the back press was used so. */
    fun handleBackPressed(): Boolean {
        val dialog = host.activity?.getDialog() ?: return false
        dialog.onBackPressed()
        return true
    }
}
