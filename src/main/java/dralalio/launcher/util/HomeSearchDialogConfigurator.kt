/*
 * Applied to a dialog builder, this fills in the item's label and icon and a removal title, adds a
 * positive button, and then shows the dialog.
 */
package dralalio.launcher.util

import dralalio.launcher.R
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.dialog.ConfirmDialog as LauncherDialog
import common.ScreenItem

/**
 * Configures and shows the dialog that removes [item] from the host's item list.
 */
internal class HomeSearchDialogConfigurator(private val item: ScreenItem,
                                            private val host: LauncherHost) : (LauncherDialog.Builder) -> Unit {
    override fun invoke(dialog: LauncherDialog.Builder) {
        with (dialog) {
            setCheckboxText(item.label)
            setCheckboxIcon(item.iconDrawable, false)

            setTitleRes(R.string.remove_item_from_list_title)
            setPositiveRes(R.string.remove_item_from_list) {
                // Removal runs only when the positive button is pressed, and both callback
                // arguments are ignored.
                _, _ -> host.itemModel.removeItem(item)
            }

            show()
        }
    }
}
