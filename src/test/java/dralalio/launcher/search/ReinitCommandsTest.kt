package dralalio.launcher.search

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReinitCommandsTest {
    @Test
    fun reiniticonsLoadsTheStoredIconsAgainAndBaTheAppsLabels() {
        val mail = SearchFixtures.installApps("org.example.mail" to "Mail").single()
        val activity = SearchFixtures.openHome(1)
        val access = activity.appComponent().database.databaseAccess()
        fun row() = runBlocking(Dispatchers.IO) { access.getAllRecords().single { it.className == "org.example.mail" } }
        runBlocking(Dispatchers.IO) { access.updateEntries(listOf(row().apply { icon = ByteArray(0) })) }
        SearchFixtures.openSearch(activity)

        assertEquals("\uD83D\uDCA1", SearchFixtures.runCommand(activity, "/reiniticons"))
        assertTrue(dralalio.launcher.TestLauncher.waitFor { row().icon.isNotEmpty() })

        mail.activityInfo.nonLocalizedLabel = "Post" // the app's label changed with an update
        mail.activityInfo.applicationInfo.nonLocalizedLabel = "Post"
        assertEquals("\uD83D\uDCA1", SearchFixtures.runCommand(activity, "/ba"))
        dralalio.launcher.TestLauncher.waitFor { row().subtitle == "Post" }
        assertEquals("Post", row().subtitle)
        assertEquals("Post", SearchFixtures.labels(SearchFixtures.type(activity, "pos") { SearchFixtures.labels(it).isNotEmpty() }).single())
    }
}
