package dralalio.launcher.ui

import app.purchase.ScrollActionType
import app.purchase.ScrollActions
import dralalio.launcher.core.LauncherHost

/**
 * The home activity's side of the host's scroll actions: [attach] (HomeActivity.onCreate) registers it on
 * [LauncherHost.scrollActions]; it opens the settings (LAUNCH_SETTINGS) and peeks or hides the status bar that
 * immersive mode keeps hidden (PEEK_/HIDE_STATUS_BAR, from the swipe gestures) on the home activity in front.
 */
class HostState : ScrollActions.ScrollActionCallback {

    private var host: LauncherHost? = null

    fun attach(host: LauncherHost) {
        this.host = host
        host.scrollActions.addCallback(this)
    }

    override fun onScrollAction(type: ScrollActionType) {
        val activity = host?.activity as? HomeActivity ?: return
        when (type) {
            ScrollActionType.LAUNCH_SETTINGS -> activity.openSettings()
            ScrollActionType.PEEK_STATUS_BAR -> activity.applySystemUiIfImmersive(false, false)
            ScrollActionType.HIDE_STATUS_BAR -> activity.applySystemUiIfImmersive(true, false)
            else -> Unit
        }
    }

    override fun onHostDestroyed() {
        host?.scrollActions?.removeCallback(this)
        host = null
    }
}
