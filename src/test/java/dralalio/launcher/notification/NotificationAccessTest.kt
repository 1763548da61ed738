package dralalio.launcher.notification

import android.provider.Settings
import androidx.recyclerview.widget.RecyclerView
import app.purchase.PromptType.NOTIFICATION_NO_PERMISSION
import dralalio.launcher.R
import dralalio.launcher.TestLauncher.app
import dralalio.launcher.TestLauncher.waitFor
import dralalio.launcher.home.HomeAfterFirstStart
import dralalio.launcher.ui.HomeUi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationAccessTest {
    @Test
    fun withoutAccessTheHomeCardOpensTheListenerSettings() {
        val activity = HomeUi.openHome()
        val host = activity.appComponent()
        fun asks() = host.eventBus.items.any { it.type == NOTIFICATION_NO_PERMISSION }
        check(!host.notificationManager.isDotsEnabled())
        host.preferences.edit().putBoolean(Notifs.DOTS, true).commit()
        assertTrue(waitFor { asks() })
        // the "Notification access needed" card on home leads to the system's listener settings
        val list = activity.findViewById<RecyclerView>(R.id.page_recycler)
        val title = activity.getString(R.string.smart_apps_removed_title)
        assertTrue(waitFor(5) { HomeAfterFirstStart.rowWithText(list, title) != null })
        HomeAfterFirstStart.rowWithText(list, title)!!.performClick()
        val settings = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_DETAIL_SETTINGS, settings.action)
        assertEquals(NotificationListener.getComponentName(app).flattenToString(),
            settings.getStringExtra(Settings.EXTRA_NOTIFICATION_LISTENER_COMPONENT_NAME))
        Notifs.connect()
        assertTrue(waitFor { !asks() })
    }
}
