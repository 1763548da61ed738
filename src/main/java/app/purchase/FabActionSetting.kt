/*
 * Lets the user choose what the FAB runs on tap or swipe, storing the choice under one of two
 * preference keys. filterItems builds the candidates: matching shortcuts and search apps, ranked
 * by RankComparator, after four built-in actions. saveSelection writes the first chosen item's
 * packed id and notifies host changes.
 */
package app.purchase

import dralalio.launcher.core.LauncherHost

/**
 * Setting that picks the item or action run by the FAB on tap or swipe, stored under [prefKey].
 */
internal class FabActionSetting(host: LauncherHost, private val prefKey: String?, item: ItemInfo?
) : BaseSetting(host, ScreenType.FAB, initialItems(item), false, true) {
    private val enabledByDefault = host.preferences.getBoolean("dralalio.launcher.key.GOOGLE_BUTTON", false)
    /**
     * Read once at construction, so later changes to the GOOGLE_BUTTON preference are not seen by
     * isEnabled or filterItems.
     */
    private val enabled = enabledByDefault
    private val items = emptyArray<ScrollItemListener>()

    override fun saveSelection(options: List<ItemInfo>) {
        // An empty selection stores nothing, but listeners are still notified.
        options.firstOrNull()?.let { item ->
            val editor = host.preferences.edit()
            editor.putInt(prefKey, item.itemInfoId.packedValue)
            editor.apply()
        }
        host.changes.notifyChanged()
    }

    override fun getItems(): Array<ScrollItemListener> = items

    override fun isEnabled(): Boolean = enabled

    override fun filterItems(options: List<ItemInfo>): List<ItemInfo> {
        // Shortcuts pass only when the 0x40 flag bit is set and the GOOGLE_BUTTON preference was
        // on.
        val trimmed = options.filterTo(ArrayList<ItemInfo>()) { item ->
            // Flagged shortcuts when enabled, and the Google search apps.
            (enabledByDefault && item is AppShortcut && (item.flags and 0x40L) == 0x40L)
                    || item.userName == "com.google.android.googlequicksearchbox"
                    || item.userName == "com.google.android.apps.searchlite"
        }
        trimmed.sortWith(RankComparator.instance)
        trimmed.apply {
            // Built-in actions come first.
            add(0, ActionItem(host, 1))
            add(1, ActionItem(host, 2))
            add(2, ActionItem(host, 3))
            add(3, ActionItem(host, 0))
        }
        // The four actions are always first, so at most four filtered items remain; six matches
        // give ten entries, trimmed to eight.
        return trimmed.take(8)
    }

    /** Highest priority first, then sort order, title ascending, and id. */
    private class RankComparator : Comparator<ItemInfo> {

        override fun compare(item1: ItemInfo, item2: ItemInfo): Int {
            // Subtracting item1 from item2 puts larger values first; titles alone compare
            // ascending.
            val dRank = item2.currentPriority - item1.currentPriority
            if (dRank != 0) return dRank
            val dOrder = item2.currentSortOrder - item1.currentSortOrder
            if (dOrder != 0) return dOrder
            val dTitle = item1.title.compareTo(item2.title)
            if (dTitle != 0) return dTitle
            val dId = item2.itemInfoId.itemId - item1.itemInfoId.itemId
            return dId
        }

        companion object {
            val instance = RankComparator()
        }
    }

    init {
        // Any other key, including null, makes construction throw IllegalArgumentException.
        require(prefKey == "dralalio.launcher.key.FAB_TAP_ACTION" ||
                prefKey == "dralalio.launcher.key.FAB_SWIPE_ACTION")
    }

    companion object {

        private fun initialItems(item: ItemInfo?): List<ItemInfo> = if (item != null) {
            listOf(item)
        } else {
            emptyList()
        }
    }
}
