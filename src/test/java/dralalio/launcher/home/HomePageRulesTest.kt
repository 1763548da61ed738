package dralalio.launcher.home

import androidx.recyclerview.widget.RecyclerView
import app.purchase.ActionItem2
import app.purchase.ClockSettingsItem
import app.purchase.ClockType
import app.purchase.HistoryEntry
import app.purchase.HomeInfoHsi
import app.purchase.PromptType
import dralalio.launcher.R
import dralalio.launcher.TestLauncher
import java.util.concurrent.Executors
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomePageRulesTest {
    @Test
    fun theMostUsedAppsComeUnderTheClockWithTheirExplanationUntilItIsTapped() {
        val apps = ('a'..'h').map { "$it.example.app" to "$it" }
        val activity = HomeAfterFirstStart.open(*apps.toTypedArray()).get()
        val host = activity.appComponent()
        val items = host.itemModel.getSortedItems().associateBy { it.label }
        // a favorite keeps its favorites card: the most-used apps here are not favorites
        host.dataSource.favorites.onItemsRemoved(listOf("g", "c").map { items.getValue("$it.example.app") })
        val now = System.currentTimeMillis()
        Executors.newSingleThreadExecutor().submit {
            val history = host.database.historyDao()
            for (i in 1..5) history.insert(HistoryEntry(now - i * 86_400_000L, items.getValue("g.example.app").itemInfoId, 0))
            for (i in 1..3) history.insert(HistoryEntry(now - i * 172_800_000L - 3_600_000L, items.getValue("c.example.app").itemInfoId, 0))
        }.get()
        host.homeItems.reload()
        val rows = { host.homeController.getAdapter().getItems() }
        val explanation = { rows().firstOrNull { it is ActionItem2 && it.clockType == ClockType.MOST_USED_INFO } }
        assertTrue(TestLauncher.waitFor { explanation() != null })

        // by group, then by position: clock, most-used apps by rank, their explanation, the favorites in order
        val cards = rows()
        assertTrue(cards[0] is ClockSettingsItem)
        val mostUsed = cards.filterIsInstance<HomeInfoHsi>().filter { it.clockType == ClockType.MOST_USED }
        assertEquals(listOf("g.example.app", "c.example.app"), mostUsed.map { it.info.label })
        assertEquals(listOf(1, 2), mostUsed.map { cards.indexOf(it) })
        assertEquals(3, cards.indexOf(explanation()))
        assertEquals(listOf("a", "b", "d", "e", "f", "h").map { "$it.example.app" },
            cards.drop(4).filterIsInstance<HomeInfoHsi>().map { it.info.label })

        // tapping the explanation stores that it was seen: the page offers it no more
        val list = activity.findViewById<RecyclerView>(R.id.page_recycler)
        HomeAfterFirstStart.rowWithText(list, activity.getString(R.string.most_used_apps_title))!!.performClick()
        assertFalse(host.preferences.getBoolean("dralalio.launcher.key.SHOW_MOST_USED_TUTORIAL", true))
        assertFalse(host.homeController.homeScreen.shouldShow(PromptType.MOST_USED_EXPLANATION))
    }
}
