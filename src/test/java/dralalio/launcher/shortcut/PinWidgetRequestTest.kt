package dralalio.launcher.shortcut

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import dralalio.launcher.R
import dralalio.launcher.TestLauncher
import dralalio.launcher.dialog.DialogContentView
import dralalio.launcher.widget.TestWidgets
import dralalio.launcher.ui.HomeUi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PinWidgetRequestTest {
    @Test
    fun anAppsPinWidgetRequestOpensTheSheetAndAddBindsAndAddsTheWidgetOrReplacesTheHomeWidgetOnceConfirmed() {
        val host = HomeUi.openHome().appComponent()
        val info = AppWidgetProviderInfo().apply {
            provider = ComponentName("org.example.weather", "org.example.weather.Widget")
            providerInfo = ActivityInfo().apply {
                packageName = provider.packageName; name = provider.className; nonLocalizedLabel = "Weather now"
                applicationInfo = ApplicationInfo().apply { packageName = provider.packageName }
            }
            minWidth = 200; minHeight = 100
        }
        shadowOf(AppWidgetManager.getInstance(TestLauncher.app)).apply { addInstalledProvider(info); setAllowedToBindAppWidgets(true) }
        val request = TestPinRequest(null, info)
        val intent = request.intent()
        assertEquals(AddItemActivity::class.java.name, TestLauncher.app.packageManager.resolveActivity(intent, 0)?.activityInfo?.name)

        val sheet = Robolectric.buildActivity(AddItemActivity::class.java, intent).setup().get()
        assertTrue(TestLauncher.waitFor { TestLauncher.shownText(sheet.window.decorView, "Weather now") != null })
        sheet.findViewById<android.view.View>(R.id.add_item_positive).performClick()

        assertTrue(TestLauncher.waitFor { request.acceptCount == 1 })
        val widgetId = request.accepted!!.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID)
        assertEquals(widgetId, host.itemCollection.current.item?.getWidgetId())
        assertTrue(sheet.isFinishing || shadowOf(sheet).nextStartedActivity.hasCategory(android.content.Intent.CATEGORY_HOME))

        // with a widget on home, Add asks first; confirmed, the pinned widget replaces it (its configure activity not run)
        val notes = TestPinRequest(null, TestWidgets.provider("org.example.notes", "Note", "Note", configure = true))
        val second = Robolectric.buildActivity(AddItemActivity::class.java, notes.intent()).setup().get()
        second.findViewById<android.view.View>(R.id.add_item_positive).performClick()
        assertTrue(TestLauncher.waitFor { second.getDialog() is DialogContentView })
        (second.getDialog() as DialogContentView).rootView.findViewById<android.view.View>(R.id.moveOne).performClick()
        assertTrue(TestLauncher.waitFor { notes.acceptCount == 1 })
        assertEquals("Note", host.itemCollection.current.item?.label)
    }
}
