/*
 * Shows a dialog summarizing launch history for 2020: a coroutine on the launcher computes the
 * year's bounds, queries the history DAO on the IO dispatcher, then hands the results to the
 * dialog manager.
 */
package app.purchase

import dralalio.launcher.core.LauncherHost
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UsageDialogFactory(private val launcher: LauncherHost) {
    private val usageStats = launcher.database.historyDao()

    fun showUsageStatsDialog() = launcher.launch {
        // Range covers the whole year 2020
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.DAY_OF_YEAR, 1)
        clearTime(calendar)
        calendar.set(Calendar.YEAR, 2020)
        val minDate = calendar.timeInMillis
        // Adding a year and subtracting one second moves the end to the last second of 2020, so no
        // entry from the next year falls in range.
        calendar.add(Calendar.YEAR, 1)
        calendar.add(Calendar.SECOND, -1)
        val maxDate = calendar.timeInMillis

        val (count, firstEntry, lastEntry) = withContext(Dispatchers.IO) {
            Triple(
                usageStats.countBetween(minDate, maxDate),
                usageStats.getFirstBetween(minDate, maxDate),
                usageStats.getLastBetween(minDate, maxDate)
            )
        }
        // Without entries, the shown period falls back to the whole year.
        val from = firstEntry?.date ?: minDate
        val to = lastEntry?.date ?: maxDate

        val topApps = withContext(Dispatchers.IO) {
            usageStats.getTopItems(minDate, maxDate).mapNotNull {
                // Unresolvable or non-removable items are dropped before take(5), so up to five
                // qualifying apps remain.
                val info = it.entry?.itemInfoId?.let { id -> launcher.itemModel.makeItem(id) }?.takeIf { it.isRemovable } ?: return@mapNotNull null
                TopAppInfo(info, it.count)
            }.take(5)
        }

        launcher.dialogManager.show(UsageStatsDialogContent(launcher.context, to, from, maxDate, minDate, 2020, count, topApps))
    }

    data class TopAppInfo(val itemInfo: ScreenItem, val openCount: Int)
}
