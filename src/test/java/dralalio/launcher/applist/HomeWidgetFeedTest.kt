package dralalio.launcher.applist

import app.purchase.current
import dralalio.launcher.TestLauncher
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.ui.HomeUi
import dralalio.launcher.widget.TestWidgets
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeWidgetFeedTest {
    private fun feed(host: LauncherHost) =
        runBlocking(Dispatchers.IO) { host.database.feedDao().getFeedItems(5, 0).map { it.packedValue } }

    @Test
    fun theHomeWidgetFeedFollowsTheDockAndStoresItsWidgetAsFeed5() {
        val notes = TestWidgets.provider("org.example.notes", "Note", "Note")
        shadowOf(TestWidgets.manager).setAllowedToBindAppWidgets(true)
        val activity = HomeUi.openHome()
        val host = activity.appComponent()

        host.widgetManager.requestCreateWidget(notes, activity)
        assertTrue(TestLauncher.waitFor { host.itemCollection.current.item != null })
        val widget = host.itemCollection.current.item!!
        assertSame(widget, host.homeItems.current.current)
        assertTrue(TestLauncher.waitFor { feed(host) == listOf(widget.itemInfoId.packedValue) })

        host.itemCollection.current.replace(null)
        assertNull(host.homeItems.current.current)
        assertTrue(TestLauncher.waitFor { feed(host).isEmpty() })
    }
}
