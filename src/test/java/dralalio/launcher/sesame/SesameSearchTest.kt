package dralalio.launcher.sesame

import android.view.inputmethod.EditorInfo
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.TestLauncher
import dralalio.launcher.search.SearchFixtures
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SesameSearchTest {
    @Test
    fun theHomeSearchShowsWhatSesameFindsAndOpensItsShortcutOnTapAndSearchKey() {
        SearchFixtures.installApps("org.example.maps" to "Maps")
        val sesame = TestSesame.install(TestSesame.mapsLink("River walk", "geo:0,0?q=river+walk"))
        val activity = SearchFixtures.openHome(1)
        SearchFixtures.openSearch(activity)

        SearchFixtures.type(activity, "river") { "River walk" in SearchFixtures.labels(it) }
        assertTrue(SearchFixtures.shownRows(activity).any { "River walk" in it })
        // a tap on its row, then the keyboard's search key (it is the top result), start the shortcut's own action
        val started = shadowOf(TestLauncher.app)
        while (started.nextStartedActivity != null) Unit
        val list = activity.findViewById<RecyclerView>(R.id.page_recycler)
        (0 until list.childCount).map { list.getChildAt(it) }.first { TestLauncher.shownText(it, "River walk") != null }.performClick()
        assertEquals("geo:0,0?q=river+walk", started.nextStartedActivity?.dataString)
        SearchFixtures.type(activity, "river") { "River walk" in SearchFixtures.labels(it) }
        SearchFixtures.searchField(activity).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        TestLauncher.waitFor(2) { false }
        assertEquals("geo:0,0?q=river+walk", started.nextStartedActivity?.dataString)
        // both reported to Sesame as opened
        assertEquals(2, sesame.opened.size)
    }
}
