package dralalio.launcher.notification

import android.provider.Settings
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.TestLauncher
import dralalio.launcher.TestLauncher.app
import dralalio.launcher.home.HomeAfterFirstStart
import dralalio.launcher.ui.HomeUi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DotsOnboardingCardTest {
    @Test
    fun theNotificationDotsCardGoesOnceTheListenerConnects() {
        val controller = HomeUi.openHomeController(favorites = false)
        val activity = controller.get()
        val list = activity.findViewById<RecyclerView>(R.id.page_recycler)
        fun card(title: Int) = HomeAfterFirstStart.rowWithText(list, activity.getString(title))

        // the bundle card brings the onboarding cards; "Notification dots" opens the listener settings
        assertTrue(HomeUi.advanceUntil(5) { card(R.string.onboarding_bundle_name) != null })
        card(R.string.onboarding_bundle_name)!!.performClick()
        assertTrue(HomeUi.advanceUntil(5) { card(R.string.notifications_badges) != null })
        card(R.string.notifications_badges)!!.performClick()
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_DETAIL_SETTINGS, shadowOf(app).nextStartedActivity.action)

        // the user gives access and comes HOME: the listener connects, the card goes and dots are on
        Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners",
            NotificationListener.getComponentName(app).flattenToString())
        Notifs.connect()
        controller.newIntent(TestLauncher.homeIntent())
        assertTrue(HomeUi.advanceUntil(5) { card(R.string.notifications_badges) == null })
        assertTrue(activity.appComponent().notificationManager.isDotsEnabled())
    }
}
