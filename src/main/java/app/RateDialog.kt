package app

import android.content.Context
import app.purchase.ErrorReporter
import dralalio.launcher.core.LauncherApplication

/** Asks the user to rate the launcher: opens its store page (secret command "rate"), as Community › Rate does. */
fun Context.showRateAppDialog() {
    if (!LauncherApplication.getOrCreateComponent(this).rater.isRateAvailable(null)) {
        ErrorReporter.reportRateFailure(this)
    }
}
