package dralalio.launcher.calendar

import android.content.Intent
import android.provider.CalendarContract
import androidx.recyclerview.widget.RecyclerView
import app.purchase.CalendarPermissionDialog
import app.purchase.clearTime
import dralalio.launcher.R
import dralalio.launcher.TestLauncher
import dralalio.launcher.calendar.TestCalendar.HOUR
import dralalio.launcher.calendar.TestCalendar.card
import dralalio.launcher.ui.HomeUi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class CalendarSheetTest {
    @Test
    fun lineOpensTodaysAndTomorrowsEventsAndAnEventOpensInTheCalendar() {
        TestCalendar.install()
        TestCalendar.calendar(1, "Work", "ann@example.com")
        val now = System.currentTimeMillis()
        val tomorrow = Calendar.getInstance().apply { clearTime(this); add(Calendar.DATE, 1) }.timeInMillis
        TestCalendar.event(1, "Lunch", now + 60_000, now + 120_000)
        TestCalendar.event(2, "Gym", tomorrow + 10 * HOUR, tomorrow + 11 * HOUR)
        TestCalendar.event(3, "Trip", tomorrow + 5 * 24 * HOUR, tomorrow + 6 * 24 * HOUR)
        val activity = HomeUi.openHome()
        val rows = TestCalendar.clockCard(activity)

        // the first tap offers the calendar (onboarding); its button, with access granted, ends that step
        rows.card.contentView.performClick()
        assertTrue(HomeUi.advanceUntil { activity.getDialog() != null })
        HomeUi.advance(500)
        TestLauncher.shownText(TestCalendar.dialogView(activity), activity.getString(R.string.pro_onboarding_enable_permission))!!.performClick()
        assertTrue(HomeUi.advanceUntil { activity.getDialog() == null })

        rows.card.contentView.performClick()
        assertTrue(HomeUi.advanceUntil { activity.getDialog() is CalendarPermissionDialog })
        HomeUi.advance(1000)
        val sheet = TestCalendar.dialogView(activity)
        val texts = HomeUi.texts(sheet)
        assertTrue(texts.toString(), "Lunch" in texts && "Gym" in texts && "Trip" !in texts)

        val app = RuntimeEnvironment.getApplication()
        while (shadowOf(app).nextStartedActivity != null) Unit
        val list = sheet.findViewById<RecyclerView>(R.id.list)
        list.findContainingItemView(TestLauncher.shownText(sheet, "Lunch")!!)!!.performClick()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("${CalendarContract.Events.CONTENT_URI}/1", intent.dataString)
        assertEquals(now + 60_000, intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0))
    }
}
