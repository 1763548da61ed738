package dralalio.launcher.widget

import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.TestLauncher
import dralalio.launcher.purchase.offMain
import dralalio.launcher.search.SearchFixtures
import dralalio.launcher.ui.HomeUi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WidgetResizeCommandTest {
    @Test
    fun typedResizeCommandsSetWidthAlignmentAndHeightOfTheHomeWidgetAndStoreThem() {
        TestLauncher.installApps("org.example.mail" to "org.example.mail")
        val clock = TestWidgets.provider("org.example.clock", "Clock", "Clock")
        shadowOf(TestWidgets.manager).setAllowedToBindAppWidgets(true)
        val activity = HomeUi.openHome()
        val host = activity.appComponent()
        host.widgetHelper.addWidget(clock)
        assertTrue(TestLauncher.waitFor { host.itemCollection.current.item != null })
        val widget = host.itemCollection.current.item!!
        val stored = { offMain { host.database.widgetDao().getAll().single() } }
        SearchFixtures.openSearch(activity)

        assertEquals("\uD83D\uDCA1", SearchFixtures.runCommand(activity, "/resizex.50.l"))
        assertEquals(50, widget.getWidthPercent())
        assertTrue(TestLauncher.waitFor { stored().width == 50 })
        // the hosted widget takes half the row's width, at its start
        val recycler = activity.findViewById<RecyclerView>(R.id.page_recycler)
        val holder = host.homeController.getAdapter().createViewHolder(recycler, 18) as ItemHostWidget
        activity.findViewById<ViewGroup>(android.R.id.content).addView(holder.itemView, 1000, 400)
        WidgetWorkspaceItem(host, widget, 0).bindHolder(holder)
        HomeUi.advance(200)
        val params = (holder.itemView as ViewGroup).getChildAt(0).layoutParams as FrameLayout.LayoutParams
        assertEquals(Gravity.START, params.gravity)
        assertTrue(params.width in 400..500)

        assertEquals("\uD83D\uDCA1", SearchFixtures.runCommand(activity, "/resizex.80"))
        assertTrue(!widget.hasFlag(0x40))
        assertEquals("\uD83D\uDCA1", SearchFixtures.runCommand(activity, "/resize.300.200"))
        assertEquals(200, widget.height)
        val density = activity.resources.displayMetrics.density
        assertTrue(TestLauncher.waitFor { stored().let { it.width == 80 && it.height == (200 / density).toInt() } })
    }
}
