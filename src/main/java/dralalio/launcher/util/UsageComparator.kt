package dralalio.launcher.util

import app.purchase.ScreenItem

/** Most used first (usage rank from MostUsedApps, stored as the item's priority), then by label. */
class UsageComparator : Comparator<ScreenItem> {
    override fun compare(o1: ScreenItem, o2: ScreenItem): Int {
        val comp = o2.currentPriority.compareTo(o1.currentPriority)
        return if (comp != 0) comp else o1.label.compareTo(o2.label, ignoreCase = true)
    }
}
