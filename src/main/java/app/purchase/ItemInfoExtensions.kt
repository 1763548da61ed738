package app.purchase

import android.view.View
import dralalio.launcher.core.LauncherHost

/** The package of the item's app. */
val ScreenItem.packageName: String
    get() = userHandle.packageName

/** Opens the item from [view] (the home page's FAB actions). */
fun ScreenItem.onOpen(host: LauncherHost, view: View?) {
    open(host, view)
}
