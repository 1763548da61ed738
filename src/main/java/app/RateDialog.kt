package app

import android.content.Context
import app.purchase.AppRater

/** Asks the user to rate the launcher: opens its store page (secret command "rate"). */
fun Context.showRateAppDialog() {
    AppRater(this).isRateAvailable(null)
}
