package dralalio.launcher.search

import android.content.ComponentName
import android.view.inputmethod.EditorInfo
import app.purchase.QueryItem
import app.purchase.SearchSuggestionItem
import dralalio.launcher.R
import dralalio.launcher.TestLauncher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SearchTest {
    @Test
    fun typedNamesFilterTheAppsAndTheSearchKeyLaunchesTheFirst() {
        SearchFixtures.installApps(
            "org.example.camera" to "Câmera", "org.example.mail" to "Mail", "org.example.maps" to "Maps",
            "org.example.camcorder" to "Camcorder", "org.example.karty" to "Карты", "org.example.chartes" to "Χάρτες",
            recent = setOf("org.example.maps"))
        val activity = SearchFixtures.openHome(6)
        val host = activity.appComponent()
        host.blacklist.replaceAll(host.itemModel.getSortedItems().filter { it.label == "Camcorder" })

        SearchFixtures.openSearch(activity)
        // empty query: the recently installed apps
        val recent = SearchFixtures.type(activity, "") { SearchFixtures.labels(it).isNotEmpty() }
        assertEquals(listOf("Maps"), SearchFixtures.labels(recent))
        assertTrue(SearchFixtures.shownRows(activity).any { it.contains(activity.getString(R.string.se_is_recently_installed)) })

        // case and accents don't matter; visible apps first (the first with the hotkey mark), hidden ones after
        val rows = SearchFixtures.type(activity, "CAM") { SearchFixtures.labels(it).size == 2 }
        assertTrue(rows.first() is QueryItem)
        assertEquals(listOf("Câmera", "Camcorder"), SearchFixtures.labels(rows))
        assertTrue(rows.last() is SearchSuggestionItem)
        val shown = SearchFixtures.shownRows(activity)
        assertEquals(listOf("Câmera", activity.getString(R.string.se_has_hotkey)), shown.first { "Câmera" in it })
        assertEquals(listOf("Camcorder", activity.getString(R.string.se_is_hidden)), shown.first { "Camcorder" in it })

        SearchFixtures.searchField(activity).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        TestLauncher.waitFor(2) { false }
        val started = shadowOf(TestLauncher.app).nextStartedActivity
        assertEquals(ComponentName("org.example.camera", "org.example.camera.Main"), started.component)

        // apps named in Cyrillic or Greek letters are found by typing Latin ones
        val found = { query: String, label: String -> SearchFixtures.labels(SearchFixtures.type(activity, query) { label in SearchFixtures.labels(it) }) }
        assertEquals(listOf("Карты"), found("kart", "Карты"))
        assertEquals(listOf("Χάρτες"), found("char", "Χάρτες"))
    }
}
