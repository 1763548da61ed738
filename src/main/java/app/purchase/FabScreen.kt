package app.purchase

import dralalio.launcher.notification.PackageUserKey
import dralalio.launcher.core.LauncherHost

/**
 * The screen the floating button opens: its built-in actions (see [ActionItem]; the lock screen while its action is
 * on) as rows. It also gives the items
 * picked for a tap and a swipe on the button (prefs FAB_TAP_ACTION / FAB_SWIPE_ACTION, packed item ids), for their picker.
 */
class FabScreen(launcher: LauncherHost, private val adapter: HomeAdapter) :
    ScreenCallback(launcher, ScreenType.FAB, emptyArray(), null) {

    override fun onAttached() {
        val actions = if (launcher.preferences.getBoolean("dralalio.launcher.key.LOCK_SCREEN_ACTION_ENABLED", false)) 0..4 else 0..3
        updateList(actions.map { FlingPage(launcher, 9, ActionItem(launcher, it), 0L, NOTHING, false) })
        super.onAttached()
    }

    fun getTapAction(): ItemInfo? = loadAction("dralalio.launcher.key.FAB_TAP_ACTION")

    /** The search action unless the user picked another. */
    fun getSwipeAction(): ItemInfo? = loadAction("dralalio.launcher.key.FAB_SWIPE_ACTION") ?: ActionItem(launcher, 2)

    private fun loadAction(key: String): ItemInfo? {
        val packed = launcher.preferences.getInt(key, -1)
        if (packed < 0) return null
        return launcher.itemModel.makeItem(ItemInfoId.fromPacked(packed))
    }

    /** Apps whose state changed (e.g. their notifications): their rows on the list are bound again. */
    fun onAppsAdded(apps: List<PackageUserKey>) {
        if (!shouldUpdate()) return
        adapter.getItems().forEachIndexed { index, row ->
            if (row is BaseLauncherPage && PackageUserKey(row.item.userHandle.packageName, row.item.userHandle.userHandle) in apps) {
                adapter.notifyItemChanged(index)
            }
        }
    }

    private companion object {
        val NOTHING = dralalio.launcher.scrollbar.NotificationItem.emptySection
    }
}
