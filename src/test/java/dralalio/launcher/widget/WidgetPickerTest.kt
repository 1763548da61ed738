package dralalio.launcher.widget

import android.view.View
import dralalio.launcher.R
import dralalio.launcher.TestLauncher
import dralalio.launcher.TestLauncher.shownText
import dralalio.launcher.ui.HomeUi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WidgetPickerTest {
    @Test
    fun pickerListsProvidersByAppAndATapAddsTheOnlyWidgetOfAnApp() {
        TestLauncher.installApps("org.example.mail" to "org.example.mail")
        TestWidgets.provider("org.example.clock", "Small", "Small clock")
        TestWidgets.provider("org.example.clock", "Big", "Big clock")
        val notes = TestWidgets.provider("org.example.notes", "Note", "Note")
        TestWidgets.provider("org.example.secret", "Hidden", "Hidden", hidden = true)
        shadowOf(TestWidgets.manager).setAllowedToBindAppWidgets(true)
        val activity = HomeUi.openHome()
        val host = activity.appComponent()
        val root = activity.window.decorView

        PrimaryWidgetPreviewScreen.show(host)
        val twoWidgets = activity.resources.getQuantityString(R.plurals.widget, 2, 2)
        val oneWidget = activity.resources.getQuantityString(R.plurals.widget, 1, 1)
        assertTrue(TestLauncher.waitFor { shownText(root, twoWidgets) != null && shownText(root, oneWidget) != null })
        assertNotNull(shownText(root, "org.example.clock"))
        assertNull(shownText(root, "org.example.secret"))

        // an app with two widgets opens its list; an app with one adds it
        (shownText(root, twoWidgets)!!.parent as View).findViewById<View>(R.id.icon).performClick()
        assertTrue(TestLauncher.waitFor { shownText(root, "Big clock") != null && shownText(root, "Small clock") != null })
        PrimaryWidgetPreviewScreen.show(host)
        assertTrue(TestLauncher.waitFor { shownText(root, oneWidget) != null })
        (shownText(root, oneWidget)!!.parent as View).findViewById<View>(R.id.icon).performClick()
        assertTrue(TestLauncher.waitFor { host.itemCollection.current.item != null })
        val widget = host.itemCollection.current.item!!
        assertEquals(notes.provider, TestWidgets.manager.getAppWidgetInfo(widget.widgetId).provider)
    }
}
