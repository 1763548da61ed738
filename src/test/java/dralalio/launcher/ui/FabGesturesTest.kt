package dralalio.launcher.ui

import android.view.MotionEvent
import app.purchase.ScreenType
import dralalio.launcher.R
import dralalio.launcher.dialog.DialogContentView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FabGesturesTest {
    @Test
    fun fabTapLongPressAndSwipeUpOpenTheFabScreenTheOptionsAndTheSearch() {
        val activity = HomeUi.openHome()
        val controller = activity.appComponent().homeController
        val fab = activity.fab
        assertEquals(ScreenType.HOME, controller.getScreenState())

        var down = HomeUi.now()
        HomeUi.touch(fab, MotionEvent.ACTION_DOWN, 10f, 10f, down)
        HomeUi.touch(fab, MotionEvent.ACTION_UP, 10f, 10f, down, 50)
        HomeUi.advance(500)
        assertEquals(ScreenType.FAB, controller.getScreenState())

        controller.showHome()
        down = HomeUi.now()
        HomeUi.touch(fab, MotionEvent.ACTION_DOWN, 10f, 10f, down)
        HomeUi.advance(1000)
        HomeUi.touch(fab, MotionEvent.ACTION_UP, 10f, 10f, down, 1000)
        val options = activity.getDialog()
        assertTrue(options is DialogContentView)
        assertTrue(HomeUi.texts(activity.contentRootView).contains(activity.getString(R.string.launcher_options)))
        options!!.hide()
        HomeUi.advanceUntil { activity.getDialog() == null }

        down = HomeUi.now()
        HomeUi.touch(fab, MotionEvent.ACTION_DOWN, 10f, 300f, down)
        HomeUi.touch(fab, MotionEvent.ACTION_MOVE, 10f, 200f, down, 10)
        HomeUi.touch(fab, MotionEvent.ACTION_MOVE, 10f, 100f, down, 20)
        HomeUi.touch(fab, MotionEvent.ACTION_UP, 10f, 0f, down, 30)
        HomeUi.advance(500)
        assertEquals(ScreenType.SEARCH, controller.getScreenState())
    }
}
