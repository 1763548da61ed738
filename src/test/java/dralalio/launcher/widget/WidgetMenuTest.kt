package dralalio.launcher.widget

import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.purchase.ItemDetailsDialog
import dralalio.launcher.R
import dralalio.launcher.TestLauncher
import dralalio.launcher.dialog.DialogContentView
import dralalio.launcher.icon.TestIconPacks
import dralalio.launcher.ui.HomeUi
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WidgetMenuTest {
    @Test
    fun longPressOnTheHomeWidgetOpensItsMenuWhoseSwapPutsTheWidgetInTheClocksPlace() {
        TestLauncher.installApps("org.example.mail" to "org.example.mail")
        shadowOf(TestWidgets.manager).setAllowedToBindAppWidgets(true)
        val activity = HomeUi.openHome()
        val host = activity.appComponent()
        val list = activity.findViewById<RecyclerView>(R.id.page_recycler)
        host.widgetHelper.addWidget(TestWidgets.provider("org.example.clock", "Clock", "Clock"))
        val row = { (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { list.getChildViewHolder(it) is ItemHostWidget } }
        val hosted = { (row() as? android.view.ViewGroup)?.getChildAt(0) as? InsetsListener }
        assertTrue(HomeUi.advanceUntil { hosted() != null })
        val paddingBefore = row()!!.paddingTop

        // a long press on the hosted widget (its children take the touches) opens the widget's menu
        activity.window.decorView.viewRootImpl.windowFocusChanged(true)
        HomeUi.advance(100)
        val down = HomeUi.now()
        HomeUi.touch(hosted()!!, MotionEvent.ACTION_DOWN, 10f, 10f, down)
        HomeUi.advance(1000)
        assertTrue(activity.getDialog() is ItemDetailsDialog)
        HomeUi.touch(hosted()!!, MotionEvent.ACTION_UP, 10f, 10f, down, 1000)

        TestIconPacks.tap(activity, activity.getString(R.string.replace_clock_type))
        assertTrue(HomeUi.advanceUntil { activity.getDialog() is DialogContentView })
        (activity.getDialog() as DialogContentView).rootView.findViewById<View>(R.id.moveOne).performClick()
        // swapped: the widget row takes the clock's height on top
        assertTrue(HomeUi.advanceUntil { (row()?.paddingTop ?: 0) > paddingBefore })
        assertTrue(host.homeController.builtHomeScreen()!!.isSwapClockWithWidget())
    }
}
