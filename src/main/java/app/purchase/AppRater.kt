package app.purchase

import android.view.View
import dralalio.launcher.core.LauncherHost

/** Opens the launcher's store page so that the user can rate it ([UpdateChecker.openPlayStore]). */
class AppRater(private val launcher: LauncherHost) {

    /** Opens the store page from [view]; false when no store app could show it. */
    fun isRateAvailable(view: View?): Boolean = launcher.updateChecker.openPlayStore(view)
}
