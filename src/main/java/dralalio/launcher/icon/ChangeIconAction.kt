package dralalio.launcher.icon

import app.purchase.ItemInfo
import dralalio.launcher.core.LauncherHost

/**
 * Opens the icon list of [pack], where the user picks the custom icon for [item].
 */
internal class ChangeIconAction(
    private val host: LauncherHost,
    private val pack: IconPackData,
    private val item: ItemInfo,
) : () -> Unit {
    override fun invoke() {
        host.homeController.switchScreen(SelectCustomIconScreen(host, pack, item))
    }
}
