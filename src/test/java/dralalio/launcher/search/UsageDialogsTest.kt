package dralalio.launcher.search

import app.purchase.HistoryEntry
import com.google.android.gms.tasks.Tasks
import com.google.firebase.installations.FirebaseInstallations
import dralalio.launcher.R
import dralalio.launcher.TestLauncher
import java.util.Calendar
import java.util.concurrent.Executors
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UsageDialogsTest {
    @Test
    fun diagnosticCommandsShowTheCountsOfTheLaunchHistoryAndTheAnalyticsId() {
        SearchFixtures.installApps("org.example.mail" to "Mail", "org.example.maps" to "Maps", "org.example.camera" to "Camera")
        val activity = SearchFixtures.openHome(3)
        val host = activity.appComponent()
        val items = host.itemModel.getSortedItems().associateBy { it.label }
        val day = 24 * 3_600_000L
        val now = System.currentTimeMillis()
        fun in2020(month: Int) = Calendar.getInstance().apply { clear(); set(2020, month, 15, 12, 0) }.timeInMillis
        Executors.newSingleThreadExecutor().submit {
            val history = host.database.historyDao()
            for (i in 1..5) history.insert(HistoryEntry(now - i * day, items.getValue("Mail").itemInfoId, 0))
            for (i in 1..3) history.insert(HistoryEntry(now - i * 2 * day - day / 24, items.getValue("Maps").itemInfoId, 0))
            for (m in listOf(1, 4, 9)) history.insert(HistoryEntry(in2020(m), items.getValue("Mail").itemInfoId, 0))
            history.insert(HistoryEntry(in2020(6), items.getValue("Maps").itemInfoId, 0))
            history.insert(HistoryEntry(in2020(0) - 40 * day, items.getValue("Camera").itemInfoId, 0)) // 2019
            host.mostUsedApps.buildSuggestions()
        }.get()
        SearchFixtures.openSearch(activity)

        assertEquals("\uD83D\uDCA1", SearchFixtures.runCommand(activity, "/dumpusage"))
        val dump = SearchFixtures.waitForText(activity, "often:")
        assertNotNull(dump)
        assertTrue(dump!!, dump.contains("often: 2 \noccasionally: 0\nrarely: 1"))
        assertTrue(dump, dump.contains("Mail (${items.getValue("Mail").currentPriority})\nMaps (${items.getValue("Maps").currentPriority})"))

        SearchFixtures.runCommand(activity, "/2020")
        val year = SearchFixtures.waitForText(activity, "Opened ")
        assertNotNull(year)
        assertTrue(year!!, year.startsWith("Opened 4 times"))
        assertTrue(year, year.endsWith("\n1. Mail: 3\n2. Maps: 1"))
        assertTrue(SearchFixtures.shownTexts(activity).contains("Your 2020"))

        // the analytics id: the Firebase installation id made on this device
        val fid = Executors.newSingleThreadExecutor().submit<String> { Tasks.await(FirebaseInstallations.getInstance().id) }.get()
        assertEquals("\uD83D\uDCA1", SearchFixtures.runCommand(activity, "/analyticsid"))
        assertNotNull(SearchFixtures.waitForText(activity, fid))
        assertTrue(SearchFixtures.shownTexts(activity).contains(activity.getString(R.string.id_analytics)))
    }
}
