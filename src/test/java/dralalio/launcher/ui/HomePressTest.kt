package dralalio.launcher.ui

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.purchase.ScreenType
import dralalio.launcher.R
import dralalio.launcher.TestLauncher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomePressTest {
    @Test
    fun homePressBringsTheHomeScreenBackAndOnHomeScrollsItsListToTheTop() {
        TestLauncher.installApps(*(1..40).map { "org.example.app$it" to "App $it" }.toTypedArray())
        val home = HomeUi.openHomeController()
        val activity = home.get()
        val controller = activity.appComponent().homeController
        val list = activity.findViewById<RecyclerView>(R.id.page_recycler)
        val layout = list.layoutManager as LinearLayoutManager
        activity.onWindowFocusChanged(true)

        controller.showFab()
        home.newIntent(TestLauncher.homeIntent())
        assertEquals(ScreenType.HOME, controller.getScreenState())

        HomeUi.advance(500)
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        HomeUi.advance(500)
        assertTrue(layout.findFirstVisibleItemPosition() > 0)
        home.newIntent(TestLauncher.homeIntent())
        HomeUi.advance(500)
        assertEquals(ScreenType.HOME, controller.getScreenState())
        assertEquals(0, layout.findFirstVisibleItemPosition())
    }
}
