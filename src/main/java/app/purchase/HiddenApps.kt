package app.purchase

import dralalio.launcher.core.LauncherHost

/**
 * The apps the user hid from the home lists (the host's `blacklist`), kept in the preferences by their packed
 * item ids. The lists leave them out; the search shows them last, marked hidden.
 */
class HiddenApps(private val host: LauncherHost) {

    /** The hidden items that still exist. */
    val items: List<ScreenItem>
        get() = ids().mapNotNull { host.itemModel.makeItem(ItemInfoId.fromPacked(it)) }

    /** Opens the hidden apps' screen on home, where the user picks the apps to hide. */
    fun show(): Boolean = host.homeController.showHiddenApps()

    fun contains(item: ScreenItem): Boolean = item.itemInfoId.packedValue in ids()

    /** Hides exactly [items]. */
    fun replaceAll(items: List<ScreenItem>) {
        host.preferences.edit()
            .putString(KEY, items.joinToString(",") { it.itemInfoId.packedValue.toString() })
            .apply()
        // the lists leave the hidden apps out: they are built anew
        host.itemModel.resort()
    }

    /** Hides [item] too. */
    fun add(item: ScreenItem) = replaceAll(items.filter { it != item } + item)

    /** Shows [item] again. */
    fun remove(item: ScreenItem) = replaceAll(items.filter { it != item })

    private fun ids(): Set<Int> =
        host.preferences.getString(KEY, null)?.split(',')?.mapNotNull { it.toIntOrNull() }?.toSet() ?: emptySet()

    private companion object {
        const val KEY = "dralalio.launcher.key.HIDDEN_APPS"
    }
}
