package dralalio.launcher.widget

import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.TestLauncher
import dralalio.launcher.ui.HomeActivity
import dralalio.launcher.ui.HomeUi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WidgetHostTest {
    /** The home list's widget row (view type 18) of [activity] bound to the home widget, attached 1000 px wide. */
    private fun hostRow(activity: HomeActivity): ViewGroup {
        val host = activity.appComponent()
        val recycler = activity.findViewById<RecyclerView>(R.id.page_recycler)
        val holder = host.homeController.getAdapter().createViewHolder(recycler, 18) as ItemHostWidget
        activity.findViewById<ViewGroup>(android.R.id.content).addView(holder.itemView, 1000, 400) // as the list attaches it
        WidgetWorkspaceItem(host, host.itemCollection.current.item!!, 0).bindHolder(holder)
        HomeUi.advance(200)
        return holder.itemView as ViewGroup
    }

    @Test
    fun homeWidgetIsHostedAgainAfterTheActivityRestartsAndAsAPlaceholderWhileItsProviderIsNotReady() {
        TestLauncher.installApps("org.example.mail" to "org.example.mail")
        val clock = TestWidgets.provider("org.example.clock", "Clock", "Clock")
        shadowOf(TestWidgets.manager).setAllowedToBindAppWidgets(true)
        val controller = HomeUi.openHomeController()
        val host = controller.get().appComponent()
        host.widgetHelper.addWidget(clock)
        assertTrue(TestLauncher.waitFor { host.itemCollection.current.item != null })
        val widget = host.itemCollection.current.item!!

        controller.recreate()
        val hosted = hostRow(controller.get()).getChildAt(0) as InsetsListener
        assertEquals(widget.widgetId, hosted.appWidgetId)
        assertEquals(clock.provider, hosted.appWidgetInfo.provider)
        val params = hosted.layoutParams as FrameLayout.LayoutParams
        assertEquals(Gravity.CENTER_HORIZONTAL, params.gravity)
        assertEquals(widget.height, params.height)

        // a restored widget whose provider is not ready yet shows a placeholder, sized within the least limits
        widget.setFlag(2, true)
        val placeholder = hostRow(controller.get()).getChildAt(0)
        assertTrue(placeholder is PlaceholderWidgetView)
        assertTrue(placeholder.layoutParams.height >= controller.get().resources.getDimensionPixelSize(R.dimen.widget_min_resize_height))
    }

}
