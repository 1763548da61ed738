package dralalio.launcher.sesame

import dralalio.launcher.search.SearchFixtures
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SesameSuggestionsTest {
    @Test
    fun eachQueryShowsSesamesOwnSuggestionsForIt() {
        SearchFixtures.installApps("org.example.maps" to "Maps")
        val suggestion = { label: String -> TestSesame.mapsLink(label, "geo:0,0?q=$label").apply { type = "suggestion" } }
        TestSesame.install(suggestion("River cafe"), TestSesame.mapsLink("Hill route", "geo:0,0?q=hill+route"), suggestion("Hill hut"))
        val activity = SearchFixtures.openHome(1)
        SearchFixtures.openSearch(activity)

        SearchFixtures.type(activity, "river") { "River cafe" in SearchFixtures.labels(it) }
        // the second query shows Sesame's answer for it, and nothing of the first one's
        val rows = SearchFixtures.type(activity, "hill") { "Hill hut" in SearchFixtures.labels(it) }
        assertEquals(listOf("Hill route", "Hill hut"), SearchFixtures.labels(rows))
    }
}
