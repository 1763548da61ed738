package dralalio.launcher.ui

import android.app.Activity

/**
 * Whether the home activity is resumed (in front and taking input); the screens of the home list ask it through
 * [dralalio.launcher.core.LauncherHost.isActivityResumed].
 */
class HomeActivityState {

    var isResumed: Boolean = false
        private set

    fun onResumed() {
        isResumed = true
    }

    /** The home activity is paused; [next] is the launcher activity that comes over it, when known. */
    fun onPaused(next: Activity?) {
        isResumed = false
    }
}
