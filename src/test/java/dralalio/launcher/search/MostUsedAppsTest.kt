package dralalio.launcher.search

import android.view.inputmethod.EditorInfo
import app.purchase.HistoryEntry
import app.purchase.ScreenItem
import dralalio.launcher.TestLauncher
import java.util.concurrent.Executors
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MostUsedAppsTest {
    @Test
    fun launchesFromTheSearchRankTheAppsByTheirHistory() {
        SearchFixtures.installApps("org.example.mail" to "Mail", "org.example.maps" to "Maps", "org.example.camera" to "Camera")
        val activity = SearchFixtures.openHome(3)
        val host = activity.appComponent()
        val items = host.itemModel.getSortedItems().associateBy { it.label }
        val hour = 3_600_000L
        val now = System.currentTimeMillis()
        val history = host.database.historyDao()
        Executors.newSingleThreadExecutor().submit {
            for (i in 1..5) history.insert(HistoryEntry(now - i * 24 * hour, items.getValue("Mail").itemInfoId, 0))
            for (i in 1..3) history.insert(HistoryEntry(now - i * 48 * hour - hour, items.getValue("Maps").itemInfoId, 0))
        }.get()

        SearchFixtures.openSearch(activity)
        SearchFixtures.type(activity, "mail") { SearchFixtures.labels(it) == listOf("Mail") }
        SearchFixtures.searchField(activity).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val mail = items.getValue("Mail")
        TestLauncher.waitFor { mail.currentPriority > 0 }

        val maps = items.getValue("Maps")
        assertTrue(mail.currentPriority > maps.currentPriority && maps.currentPriority > 0)
        assertEquals(0, items.getValue("Camera").currentPriority)
        // each later launch rebuilds them from the same history: the ranks hold (the weight was summed over rebuilds)
        val rebuilds = Executors.newSingleThreadExecutor().submit<List<List<ScreenItem>>> { (1..10).map { host.mostUsedApps.buildSuggestions().apps } }.get()
        assertEquals(List(10) { listOf("Mail", "Maps") }, rebuilds.map { apps -> apps.map { it.label } })
    }
}
