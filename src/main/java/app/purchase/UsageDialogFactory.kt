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
        calendar.clearTime()
        calendar.set(Calendar.YEAR, 2020)
        val minDate = calendar.timeInMillis
        calendar.add(Calendar.YEAR, 1)
        calendar.add(Calendar.SECOND, -1)
        val maxDate = calendar.timeInMillis

        val (count, firstEntry, lastEntry) = withContext(Dispatchers.IO) {
            Triple(
                usageStats.getAppCount(minDate, maxDate),
                usageStats.getEarliestEntry(minDate, maxDate),
                usageStats.getLatestEntry(minDate, maxDate)
            )
        }
        val from = firstEntry?.timestamp ?: minDate
        val to = lastEntry?.timestamp ?: maxDate

        val topApps = withContext(Dispatchers.IO) {
            usageStats.getCountedEntries(minDate, maxDate).mapNotNull {
                val info = launcher.itemRepository.findItem(it.entry.packageName)?.takeIf { it.isRemovable } ?: return@mapNotNull null
                TopAppInfo(info, it.count)
            }.take(5)
        }

        launcher.activity.showDialog(content = UsageStatsDialogContent(to, from, maxDate, minDate, 2020, count, topApps))
    }

    data class TopAppInfo(val itemInfo: ScreenItem, val openCount: Int)
}
