package dralalio.launcher.notification

import common.BaseItem
import dralalio.launcher.core.LauncherHost

/**
 * Rebinds the rows of the home list after a setting changed how they look (e.g. notification dots turned on or off:
 * NotificationManager.setDotsPreference sends [DOTS]). [update] takes the change flags and hands them to each row ([BaseItem.onPayloadChanged]); other rows rebind.
 */
class ItemUpdater(private val host: LauncherHost) {

    companion object {
        /** The notification dots setting changed. */
        const val DOTS = 16L
    }

    /** The change flags of the last update, for rows that check what changed when they rebind. */
    var lastChanges: Long = 0L
        private set

    fun update(changes: Long) {
        lastChanges = changes
        host.homeController.getAdapter().getItems().forEachIndexed { position, row ->
            if (row is BaseItem) row.onPayloadChanged(position, changes.toInt())
            else host.homeController.getAdapter().notifyItemChanged(position)
        }
    }
}
