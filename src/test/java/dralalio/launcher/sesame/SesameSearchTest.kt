package dralalio.launcher.sesame

import dralalio.launcher.search.SearchFixtures
import ninja.sesame.lib.bridge.v1.SesameFrontend
import ninja.sesame.lib.bridge.v1.SesameShortcut
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SesameSearchTest {
    @Test
    fun theHomeSearchShowsTheShortcutsSesameFinds() {
        SearchFixtures.installApps("org.example.maps" to "Maps")
        SesameFrontend.Store.install(SesameShortcut().apply {
            type = "deepLink"; packageName = "org.example.maps"; componentName = "org.example.maps/.Main"; plainLabel = "Way home"
        })
        val activity = SearchFixtures.openHome(1)
        SearchFixtures.openSearch(activity)

        SearchFixtures.type(activity, "way") { "Way home" in SearchFixtures.labels(it) }
        assertTrue(SearchFixtures.shownRows(activity).any { "Way home" in it })
    }
}
