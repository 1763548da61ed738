package dralalio.launcher.notification

import android.app.Notification
import android.app.PendingIntent
import android.app.Person
import android.content.ComponentName
import android.content.Intent
import android.view.View
import dralalio.launcher.R
import dralalio.launcher.TestLauncher
import dralalio.launcher.TestLauncher.shownText
import dralalio.launcher.ui.HomeUi.advanceUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [TextMeasurePaint::class])
class NotificationSheetTest {
    @Test
    fun theSheetShowsOpensAndDismissesTheMessage() {
        val open = Intent().setComponent(ComponentName("org.chat", "org.chat.Thread"))
        val n = Notifs.builder()
            .setContentIntent(PendingIntent.getActivity(TestLauncher.app, 0, open, PendingIntent.FLAG_IMMUTABLE))
            .setStyle(Notification.MessagingStyle(Person.Builder().setName("Me").build())
                .addMessage("At 1600 Main St, example.com, call +1 650 555 0100", 1000L, Person.Builder().setName("Ann").build()))
            .build()
        val (activity, listener) = openSheet("org.chat", n)
        val list = activity.getShortcutHelper().getRecyclerView()
        assertTrue(advanceUntil { shownText(list, "+1 650 555 0100") != null && shownText(list, "example.com") != null })
        assertNotNull(shownText(list, "At 1600 Main St, example.com, call +1 650 555 0100"))
        assertNull(shownText(list, "1600")) // a house number is no phone number
        assertNotNull(shownText(list, TestLauncher.app.getString(R.string.time_moments_ago)))

        list.getChildAt(0).performClick()
        assertEquals(open.component, shadowOf(TestLauncher.app).nextStartedActivity.component)

        activity.appComponent().getActionStore().shown!!.actions.onSwiped(0)
        assertTrue(advanceUntil { listener.activeNotifications.isEmpty() })
    }
}
