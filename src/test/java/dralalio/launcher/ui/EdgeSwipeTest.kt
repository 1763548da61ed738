package dralalio.launcher.ui

import android.view.MotionEvent
import androidx.core.content.edit
import androidx.recyclerview.widget.RecyclerView
import app.purchase.ScreenType
import app.purchase.ScrollActionType
import app.purchase.ScrollActions
import dralalio.launcher.R
import dralalio.launcher.TestLauncher
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EdgeSwipeTest {
    @Test
    fun dragsPastTheListsEdgesPeekTheStatusBarAndFlingsSwitchBetweenHomeAndSearch() {
        TestLauncher.installApps(*(1..30).map { "org.example.app$it" to "App $it" }.toTypedArray())
        val activity = HomeUi.openHome()
        val host = activity.appComponent()
        val list = activity.findViewById<RecyclerView>(R.id.page_recycler)
        val actions = mutableListOf<ScrollActionType>()
        host.scrollActions.addCallback(object : ScrollActions.ScrollActionCallback {
            override fun onScrollAction(type: ScrollActionType) { actions += type }
        })

        // a slow drag down at the top of the list peeks the status bar, back up hides it again
        var down = HomeUi.now()
        HomeUi.touch(list, MotionEvent.ACTION_DOWN, 100f, 100f, down)
        for (step in 1..10) HomeUi.touch(list, MotionEvent.ACTION_MOVE, 100f, 100f + step * 30, down, step * 100L)
        for (step in 1..10) HomeUi.touch(list, MotionEvent.ACTION_MOVE, 100f, 400f - step * 30, down, 1000 + step * 100L)
        HomeUi.touch(list, MotionEvent.ACTION_UP, 100f, 100f, down, 2100)
        HomeUi.advance(1000)
        assertEquals(listOf(ScrollActionType.PEEK_STATUS_BAR, ScrollActionType.HIDE_STATUS_BAR), actions)

        // with the home search on, a fling up past the bottom opens the search, a fling down past the top leaves it
        host.preferences.edit { putBoolean("dralalio.launcher.key.HOME_SEARCH", true) }
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        HomeUi.advance(500)
        down = HomeUi.now()
        HomeUi.touch(list, MotionEvent.ACTION_DOWN, 100f, 400f, down)
        for (step in 1..6) HomeUi.touch(list, MotionEvent.ACTION_MOVE, 100f, 400f - step * 50, down, step * 10L)
        HomeUi.touch(list, MotionEvent.ACTION_UP, 100f, 100f, down, 70)
        HomeUi.advance(1000)
        assertEquals(ScreenType.SEARCH, host.homeController.getScreenState())

        // with a query typed: an empty field that loses its focus leaves the search by itself (a back press)
        activity.findViewById<android.widget.EditText>(R.id.search_field).setText("App")
        list.scrollToPosition(0)
        HomeUi.advance(500)
        down = HomeUi.now()
        HomeUi.touch(list, MotionEvent.ACTION_DOWN, 100f, 100f, down)
        for (step in 1..6) HomeUi.touch(list, MotionEvent.ACTION_MOVE, 100f, 100f + step * 50, down, step * 10L)
        HomeUi.touch(list, MotionEvent.ACTION_UP, 100f, 400f, down, 70)
        HomeUi.advance(1000)
        assertEquals(ScreenType.FAB, host.homeController.getScreenState())
    }
}
