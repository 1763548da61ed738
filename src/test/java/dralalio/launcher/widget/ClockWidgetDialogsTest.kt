package dralalio.launcher.widget

import android.view.View
import android.widget.ImageView
import dralalio.launcher.R
import dralalio.launcher.TestLauncher
import dralalio.launcher.dialog.DialogContentView
import dralalio.launcher.purchase.offMain
import dralalio.launcher.ui.HomeUi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ClockWidgetDialogsTest {
    @Test
    fun widgetMenuDialogsSwitchTheWidgetToFullWidthAndSwapItWithTheClock() {
        val activity = TestWidgets.homeWithClockWidget()
        val host = activity.appComponent()
        assertTrue(TestLauncher.waitFor { host.itemCollection.current.item != null })
        val widget = host.itemCollection.current.item!!
        val switch = {
            assertTrue(TestLauncher.waitFor { activity.getDialog() is DialogContentView })
            val root = (activity.getDialog() as DialogContentView).rootView
            assertNotNull(root.findViewById<ImageView>(R.id.setting_row_image).drawable) // the row's icon shows
            root.findViewById<View>(R.id.moveOne).performClick()
            HomeUi.advance(500)
        }

        ClockWidgetDialogs.setClockWidgetMode(host, widget)
        switch()
        assertEquals(1, widget.sizeMode)
        assertTrue(TestLauncher.waitFor { offMain { host.database.widgetDao().getAll().single().alignment } == 1 })

        ClockWidgetDialogs.showSwapClockDialog(host)
        assertTrue(TestLauncher.waitFor { TestLauncher.shownText(activity.window.decorView, activity.getString(R.string.swap)) != null })
        switch()
        assertTrue(host.preferences.getBoolean("dralalio.launcher.key.SWAP_CLOCK_WITH_WIDGET", false))
    }
}
