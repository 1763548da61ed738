package dralalio.launcher.widget

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.purchase.ResizeDialog
import dralalio.launcher.R
import dralalio.launcher.TestLauncher
import dralalio.launcher.icon.TestIconPacks
import dralalio.launcher.purchase.offMain
import dralalio.launcher.ui.HomeUi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h900dp")
class ResizeDialogTest {
    /** Drags [handle] by [dy] px in two moves (a finite fling velocity) and lets it go; then the springs settle. */
    private fun drag(handle: View, dy: Float) {
        val down = HomeUi.now()
        val y = handle.y + handle.height / 2f
        HomeUi.touch(handle, MotionEvent.ACTION_DOWN, 10f, y, down)
        HomeUi.touch(handle, MotionEvent.ACTION_MOVE, 10f, y + dy / 2, down, 16)
        HomeUi.touch(handle, MotionEvent.ACTION_MOVE, 10f, y + dy, down, 32)
        HomeUi.touch(handle, MotionEvent.ACTION_UP, 10f, y + dy, down, 48)
        HomeUi.advance(1500)
    }

    @Test
    fun theMenusResizeRowsHandlesMoveTheClocksRowsAndTheWidgetsHeightWithinItsProvidersLimits() {
        val activity = TestWidgets.homeWithClockWidget()
        val host = activity.appComponent()
        assertTrue(HomeUi.advanceUntil { TestWidgets.hostedWidget(activity) != null })
        val widget = host.itemCollection.current.item!!

        // the widget's menu (long press), then its resize row
        TestWidgets.longPressWidget(activity)
        TestIconPacks.tap(activity, activity.getString(R.string.resize))
        assertTrue(HomeUi.advanceUntil { activity.getDialog() is ResizeDialog })
        HomeUi.advance(500)

        // the upper handle moves the end of the home page's top part by whole rows: two rows more for the clock
        val rows = host.density.topRows
        drag(activity.findViewById(R.id.resize_btn_secondary_container), 2.2f * host.density.rowHeight)
        assertEquals(rows + 2, host.density.topRows)

        // the lower handle sets the widget's height, no lower than the provider's least (80 px), no higher than the most
        val handle = activity.findViewById<View>(R.id.resize_widget_handle_container)
        drag(handle, -2000f)
        assertEquals(80, widget.height)
        drag(handle, 2000f)
        assertEquals(activity.resources.getDimensionPixelSize(R.dimen.dashboard_max_height), widget.height)

        // closing the dialog stores the height (in dp)
        activity.findViewById<View>(R.id.click_handler).performClick()
        val density = activity.resources.displayMetrics.density
        assertTrue(TestLauncher.waitFor { offMain { host.database.widgetDao().getAll().single() }.height == (widget.height / density).toInt() })
        assertTrue(activity.getDialog() !is ResizeDialog)
    }
}
