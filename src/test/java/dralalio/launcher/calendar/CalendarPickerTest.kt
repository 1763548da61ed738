package dralalio.launcher.calendar

import androidx.recyclerview.widget.RecyclerView
import app.purchase.PromptType
import dralalio.launcher.R
import dralalio.launcher.calendar.TestCalendar.HOUR
import dralalio.launcher.dialog.ChoiceContentHolder
import dralalio.launcher.ui.HomeUi
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CalendarPickerTest {
    @Test
    fun pickerListsCalendarsByAccountAndUncheckedOnesAreLeftOutOfTheLine() {
        TestCalendar.install()
        TestCalendar.calendar(1, "Work", "ann@example.com")
        TestCalendar.calendar(2, "Family", "ann@example.com")
        TestCalendar.calendar(3, "Club", "bob@example.com")
        val now = System.currentTimeMillis()
        TestCalendar.event(1, "Standup", now + HOUR, now + 2 * HOUR, calendarId = 1)
        TestCalendar.event(2, "Dinner", now + HOUR, now + 2 * HOUR, calendarId = 2)
        TestCalendar.event(3, "Match", now + HOUR, now + 2 * HOUR, calendarId = 3)
        val activity = HomeUi.openHome()
        val host = activity.appComponent()

        host.calendarManager.showCalendarFilterSelection()
        assertTrue(HomeUi.advanceUntil { activity.getDialog() is ChoiceContentHolder<*> })
        HomeUi.advance(1000)
        val list = TestCalendar.dialogView(activity).findViewById<RecyclerView>(R.id.list)
        val names = listOf("ann@example.com", "Family", "Work", "bob@example.com", "Club")
        assertEquals(names, HomeUi.texts(list).filter { it in names })

        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        activity.getDialog()!!.hide()
        assertTrue(HomeUi.advanceUntil { host.preferences.getString("dralalio.launcher.key.CALENDAR_ID_FILTER", "") == "2" })
        val line = runBlocking { host.calendarManager.getSimpleEvents(now, now + 24 * HOUR) }
        assertEquals(setOf("Standup", "Match"), line.map { it.title }.toSet())
    }
}
