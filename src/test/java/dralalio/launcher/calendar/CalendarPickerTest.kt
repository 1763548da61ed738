package dralalio.launcher.calendar

import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.dialog.ChoiceContentHolder
import dralalio.launcher.ui.HomeUi
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CalendarPickerTest {
    @Test
    fun pickerListsCalendarsByAccountAndUncheckedOnesAreLeftOutOfTheLine() {
        installCalendar()
        val now = System.currentTimeMillis()
        listOf("Work" to "ann", "Family" to "ann", "Club" to "bob").forEachIndexed { i, (name, who) ->
            calendar(i + 1L, name, "$who@example.com")
            event(i + 1L, name, now + HOUR, now + 2 * HOUR, calendarId = i + 1L)
        }
        val activity = HomeUi.openHome()
        val host = activity.appComponent()

        host.calendarManager.showCalendarFilterSelection()
        assertTrue(HomeUi.advanceUntil { activity.getDialog() is ChoiceContentHolder<*> })
        HomeUi.advance(1000)
        val list = dialogView(activity).findViewById<RecyclerView>(R.id.list)
        val names = listOf("ann@example.com", "Family", "Work", "bob@example.com", "Club")
        assertEquals(names, HomeUi.texts(list).filter { it in names })

        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        activity.getDialog()!!.hide()
        assertTrue(HomeUi.advanceUntil { host.preferences.getString("dralalio.launcher.key.CALENDAR_ID_FILTER", "") == "2" })
        val line = runBlocking { host.calendarManager.getSimpleEvents(now, now + 24 * HOUR) }
        assertEquals(setOf("Work", "Club"), line.map { it.title }.toSet())
    }
}
