package app.purchase

import android.view.View
import dralalio.launcher.dialog.DialogHost

/** What an item's action list ([ItemListAdapter]) acts on: the item, and the screen it was opened from. */
interface ItemController {
    fun getItemInfo(): ScreenItem

    fun getScreenType(): ScreenType

    companion object {
        /** Opens the system's usage settings of [item] (an app) from [anchor]; [fromSearch] was meant for the log. */
        fun show(host: DialogHost, anchor: View, item: ScreenItem, fromSearch: Boolean) {
            (item as? AppShortcut)?.startUsageSettings(anchor)
        }
    }
}
