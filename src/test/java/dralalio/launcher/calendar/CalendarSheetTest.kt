package dralalio.launcher.calendar

import android.provider.CalendarContract
import androidx.recyclerview.widget.RecyclerView
import app.purchase.CalendarPermissionDialog
import app.purchase.clearTime
import dralalio.launcher.R
import dralalio.launcher.TestLauncher
import dralalio.launcher.ui.HomeUi
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class CalendarSheetTest {
    @Test
    fun lineOpensTodaysAndTomorrowsEventsAndAnEventOpensInTheCalendar() {
        installCalendar()
        calendar(1, "Work", "ann")
        val now = System.currentTimeMillis()
        val tomorrow = Calendar.getInstance().apply { clearTime(this); add(Calendar.DATE, 1) }.timeInMillis
        event(1, "Lunch", now + 60_000, now + 120_000)
        event(2, "Gym", tomorrow + 10 * HOUR, tomorrow + 11 * HOUR)
        event(3, "Trip", tomorrow + 5 * 24 * HOUR, tomorrow + 6 * 24 * HOUR)
        val activity = HomeUi.openHome()
        val rows = clockCard(activity)

        // the first tap shows the calendar onboarding; its permission button ends it
        TestLauncher.shownText(tapLine(activity, rows), activity.getString(R.string.pro_onboarding_enable_permission))!!.performClick()
        assertTrue(HomeUi.advanceUntil { activity.getDialog() == null })

        val sheet = tapLine(activity, rows)
        assertTrue(activity.getDialog() is CalendarPermissionDialog)
        val texts = HomeUi.texts(sheet)
        assertTrue(texts.toString(), "Lunch" in texts && "Gym" in texts && "Trip" !in texts)

        nextStarted(drain = true)
        val list = sheet.findViewById<RecyclerView>(R.id.list)
        list.findContainingItemView(TestLauncher.shownText(sheet, "Lunch")!!)!!.performClick()
        val intent = nextStarted()!!
        assertEquals("${CalendarContract.Events.CONTENT_URI}/1", intent.dataString)
        assertEquals(now + 60_000, intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0))
    }
}
