package dralalio.launcher.search

import app.purchase.HistoryEntry
import app.purchase.ScreenItem
import dralalio.launcher.TestLauncher
import dralalio.launcher.core.LauncherApplication
import java.util.concurrent.Executors
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MostUsedRulesTest {
    @Test
    fun recentUsesWeighMoreAndTheThresholdsLeaveOutRareRepeatedAndHiddenApps() {
        SearchFixtures.installApps("a.recent" to "Recent", "b.older" to "Older", "c.burst" to "Burst",
            "d.old" to "Old", "e.hidden" to "Hidden", "f.twice" to "Twice")
        val host = LauncherApplication.getOrCreateComponent(TestLauncher.app)
        TestLauncher.waitFor { host.itemModel.getSortedItems().size == 6 }
        TestLauncher.waitFor(3) { false } // the first start has cleared the history
        val items = host.itemModel.getSortedItems().associateBy { it.label }
        host.blacklist.replaceAll(listOf(items.getValue("Hidden")))
        val minute = 60_000L
        val day = 24 * 60 * minute
        val now = System.currentTimeMillis()
        fun uses(label: String, vararg ago: Long) = ago.map { HistoryEntry(now - it, items.getValue(label).itemInfoId, 0) }
        val rows = uses("Recent", *LongArray(20) { 1 * day + it * 60 * minute }) +
            uses("Older", *LongArray(8) { 25 * day + it * 60 * minute }) +        // 8 uses, but 25 days ago
            uses("Burst", 2 * day, 2 * day + 4 * minute, 2 * day + 8 * minute) + // within 10 minutes: one use
            uses("Old", 29 * day, 29 * day + 60 * minute, 29 * day + 120 * minute) + // 3 uses, under 3.5 % of all
            uses("Hidden", *LongArray(5) { 1 * day + 30 * minute + it * 60 * minute }) +
            uses("Twice", 1 * day + 15 * minute, 1 * day + 75 * minute)                         // fewer than 3 uses
        val result = Executors.newSingleThreadExecutor().submit<List<ScreenItem>> {
            rows.forEach { host.database.historyDao().insert(it) }
            host.mostUsedApps.buildSuggestions().apps
        }.get()

        assertEquals(listOf("Recent", "Older"), result.map { it.label })
    }
}
