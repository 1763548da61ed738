package app.purchase

import android.graphics.Point
import android.view.View
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.notification.PackageUserKey
import dralalio.launcher.scrollbar.NotificationItem as ScrollbarSections
import dralalio.launcher.shortcut.ShortcutEntry
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Opens the actions popup of a home item ([ActionsDialogModel], shown by NotificationReplyDialog): the item's
 * notifications, with their reply field, and its shortcut rows (ShortcutManager.shortcutsFor). Reached through the host's
 * `getItemMenu()` (custom action 3 of a shortcut). A long press on a row opens the item's details sheet ([showDetails]).
 */
class ItemMenu(private val launcher: LauncherHost) {

    /** Shows the popup of [item], revealed from the centre of [view] on the screen. */
    fun showMenu(item: ScreenItem, view: View) {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        val anchor = Point(location[0] + view.width / 2, location[1] + view.height / 2)
        val key = PackageUserKey(item.userHandle.packageName, item.userHandle.userHandle)
        // links, addresses and phone numbers in the notifications' text add their actions (the rows follow)
        launcher.getNotificationListener().addCustomSmartActions(key)
        launcher.launch {
            val notifications = launcher.getNotificationListener().getExpandedNotifList(launcher, key)
            val rows: List<ScrollItemListener> = withContext(Dispatchers.Default) {
                launcher.getShortcutManager().shortcutsFor(item)
                    .map { ShortcutEntry(launcher, it, ScrollbarSections.emptySection) }
            }
            val model = ActionsDialogModel(launcher, item, anchor, notifications, rows)
            launcher.getActionStore().shown = model
            launcher.dialogManager.show(model)
        }
    }

    /** Shows the details sheet of [item] (ItemDetailsDialog), long-pressed in [view] on the current screen. */
    fun showDetails(item: ScreenItem, view: View) {
        val root = view.rootView
        launcher.dialogManager.show(ItemDetailsModel(launcher, item, launcher.homeController.getScreenState(), Point(root.width, root.height)))
    }
}
