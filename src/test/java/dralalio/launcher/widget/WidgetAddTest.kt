package dralalio.launcher.widget

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.view.View
import dralalio.launcher.R
import dralalio.launcher.TestLauncher
import dralalio.launcher.dialog.DialogContentView
import dralalio.launcher.ui.HomeUi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WidgetAddTest {
    @Test
    fun choosingAProviderBindsItAskingTheUserWhenNeededCancellingAddsNothingAndAnotherReplacesItOnceConfigured() {
        TestLauncher.installApps("org.example.mail" to "org.example.mail")
        val weather = TestWidgets.provider("org.example.weather", "Forecast", "Forecast", configure = true)
        val activity = HomeUi.openHome()
        val host = activity.appComponent()
        val shadow = shadowOf(activity)
        val rows = { dralalio.launcher.purchase.offMain { host.database.widgetDao().getAll().size } }

        // not allowed to bind: the system asks the user; a cancel adds nothing
        host.widgetHelper.addWidget(weather)
        var ask = shadow.nextStartedActivityForResult
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_BIND, ask.intent.action)
        assertEquals(weather.provider, ask.intent.getParcelableExtra<android.content.ComponentName>(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER))
        shadow.receiveResult(ask.intent, Activity.RESULT_CANCELED, null)
        HomeUi.advance(500)
        assertNull(host.itemCollection.current.item)
        assertEquals(0, rows())

        // the user allows it: the configure activity runs next (AppWidgetHost starts it; under Robolectric its result
        // comes as the system would send it); a cancel there adds nothing either
        host.widgetHelper.addWidget(weather)
        ask = shadow.nextStartedActivityForResult
        val id = ask.intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1)
        shadow.receiveResult(ask.intent, Activity.RESULT_OK, Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id))
        HomeUi.advance(500)
        assertNull(host.itemCollection.current.item) // waits for the configure activity
        shadow.callOnActivityResult(5397, Activity.RESULT_CANCELED, null)
        HomeUi.advance(500)
        assertNull(host.itemCollection.current.item)

        // configured: the widget is added to home and stored
        shadowOf(TestWidgets.manager).setAllowedToBindAppWidgets(true)
        host.widgetHelper.addWidget(weather)
        assertNull(shadow.nextStartedActivityForResult)
        shadow.callOnActivityResult(5397, Activity.RESULT_OK, null)
        assertTrue(TestLauncher.waitFor { host.itemCollection.current.item != null })
        assertEquals(1, rows())
        assertEquals(weather.provider, host.itemCollection.current.item!!.componentName.componentName)

        // another one with a configure activity replaces it only once the user confirms and configure succeeds
        val notes = TestWidgets.provider("org.example.notes", "Note", "Note", configure = true)
        val provider = { host.itemCollection.current.item!!.componentName.componentName }
        val confirmReplace = {
            host.widgetHelper.addWidget(notes)
            assertTrue(HomeUi.advanceUntil { activity.getDialog() is DialogContentView })
            (activity.getDialog() as DialogContentView).rootView.findViewById<View>(R.id.moveOne).performClick()
            HomeUi.advance(500)
            assertEquals(weather.provider, provider())
        }
        confirmReplace()
        shadow.callOnActivityResult(5397, Activity.RESULT_CANCELED, null)
        HomeUi.advance(500)
        assertEquals(weather.provider, provider())
        confirmReplace()
        shadow.callOnActivityResult(5397, Activity.RESULT_OK, null)
        assertTrue(TestLauncher.waitFor { provider() == notes.provider })
        assertTrue(TestLauncher.waitFor { rows() == 1 }) // the replaced widget's row goes on IO
        // home binds it with its provider's sizes
        val widget = host.itemCollection.current.item!!
        assertTrue(widget.height > 0 && HomeUi.advanceUntil { TestWidgets.hostedWidget(activity)?.layoutParams?.height == widget.height })
    }
}
