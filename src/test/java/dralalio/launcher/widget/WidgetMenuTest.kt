package dralalio.launcher.widget

import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.purchase.ItemDetailsDialog
import dralalio.launcher.R
import dralalio.launcher.TestLauncher
import dralalio.launcher.dialog.DialogContentView
import dralalio.launcher.icon.TestIconPacks
import dralalio.launcher.purchase.offMain
import dralalio.launcher.ui.HomeUi
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WidgetMenuTest {
    @Test
    fun longPressOnTheHomeWidgetOpensItsMenuWhoseRowsSwapItWithTheClockFillTheScreenAndRemoveIt() {
        val activity = TestWidgets.homeWithClockWidget()
        val host = activity.appComponent()
        val row = { TestWidgets.widgetRow(activity) }
        assertTrue(HomeUi.advanceUntil { TestWidgets.hostedWidget(activity) != null })
        val paddingBefore = row()!!.paddingTop

        // a long press on the hosted widget opens the widget's menu
        TestWidgets.longPressWidget(activity) { assertTrue(activity.getDialog() is ItemDetailsDialog) }

        TestIconPacks.tap(activity, activity.getString(R.string.replace_clock_type))
        assertTrue(HomeUi.advanceUntil { activity.getDialog() is DialogContentView })
        (activity.getDialog() as DialogContentView).rootView.findViewById<View>(R.id.moveOne).performClick()
        // swapped: the widget row takes the clock's height on top
        assertTrue(HomeUi.advanceUntil { (row()?.paddingTop ?: 0) > paddingBefore })
        assertTrue(host.homeController.builtHomeScreen()!!.isSwapClockWithWidget())

        // "Fill the screen" stores the full width; "Remove widget" removes the widget and its row
        val confirm = { row: Int ->
            TestWidgets.longPressWidget(activity)
            TestIconPacks.tap(activity, activity.getString(row))
            assertTrue(HomeUi.advanceUntil { activity.getDialog() is DialogContentView })
            (activity.getDialog() as DialogContentView).rootView.findViewById<View>(R.id.moveOne).performClick()
        }
        confirm(R.string.primary_fill_screen)
        assertTrue(TestLauncher.waitFor { offMain { host.database.widgetDao().getAll().single().alignment } == 1 })
        confirm(R.string.remove_widget)
        assertTrue(HomeUi.advanceUntil { row() == null && host.itemCollection.current.item == null })
        assertTrue(offMain { host.database.widgetDao().getAll().isEmpty() })
    }
}
