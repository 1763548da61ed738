package common

import app.purchase.HomeController
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.ui.HomeActivity

/**
 * The home screen's controller for the lifetime of one [HomeActivity]: it sets up the host's [HomeController] and
 * takes the activity's back presses and home/launcher intents to it.
 */
class HomePresenter(private val activity: HomeActivity, private val host: LauncherHost) {

    private val controller: HomeController
        get() = host.homeController

    fun onCreate() {
        controller.showHome()
    }

    fun onStart() {
        controller.refresh()
    }

    fun onStop() {
        controller.onHostPaused()
    }

    /** The activity is gone: the host's parts that follow it (the controller, the clock, ...) hear it. */
    fun onDestroy() {
        host.scrollActions.dispatchHostDestroyed()
    }

    /** The current screen handles the press first; otherwise the launcher goes back to its home screen. */
    fun onBackPressed() {
        if (!controller.onBackPressed()) {
            controller.showHome()
        }
    }

    /**
     * The home button was pressed. [visible]: the launcher was already in front, so a press on the home screen itself
     * scrolls the list back to the top; otherwise it just comes back on the home screen.
     */
    fun onHomePressed(activity: HomeActivity, visible: Boolean) {
        val switched = controller.showHome()
        if (visible && !switched) {
            activity.getScrollController().scrollToTop()
        }
    }

    /** The launcher was opened from its own icon: it opens on the home screen. */
    fun onLauncherIntent() {
        controller.showHome()
    }
}
