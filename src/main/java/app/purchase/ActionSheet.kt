package app.purchase

import android.view.View
import dralalio.launcher.core.LauncherHost

/** The actions sheet of an item (its shortcuts and notifications: [ItemMenu]), opened from [view]. */
object ActionSheet {
    fun show(host: LauncherHost, view: View, item: ScreenItem?) {
        if (item != null) host.getItemMenu().showMenu(item, view)
    }
}

/** The item of the home page's first app card, whose actions sheet debug builds open from the home menu. */
fun FeedCardItem(host: LauncherHost): ScreenItem? = host.homeItems.groups[HomeItems.APPS].items.firstOrNull()
