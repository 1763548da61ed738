package dralalio.launcher.home

import android.os.SystemClock
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import app.purchase.ClockSettingsItem
import app.purchase.HomeInfoHsi
import dralalio.launcher.R
import dralalio.launcher.TestLauncher
import dralalio.launcher.scrollbar.ScrollbarView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeListTest {
    @Test
    fun homeListsTheAppsUnderLetterSectionsAndTheScrollbarMovesTheListToASection() {
        // (the system gives these test activities their package name as label, so the names set the letters)
        val apps = ('a'..'z').map { "$it.example.app" to "$it" }
        val activity = HomeAfterFirstStart.open(*apps.shuffled().toTypedArray()).get()
        val host = activity.appComponent()
        val rows = host.homeController.getAdapter().getItems()

        // the home page (HomeScreen): the clock card first, then a card per app in the sort order, which carries its
        // letter section for the scrollbar (the page has no header rows)
        assertTrue(rows.toString(), rows.first() is ClockSettingsItem)
        val cards = rows.filterIsInstance<HomeInfoHsi>()
        assertEquals(('a'..'z').map { "$it.example.app" }, cards.map { it.info.label })
        val sections = host.homeController.getCurrentScreen().sections
        assertEquals(26, sections.size)
        assertTrue(sections.all { (rows[it.index] as HomeInfoHsi).info.label.startsWith(it.section.toString().lowercase()) })
        val list = activity.findViewById<RecyclerView>(R.id.page_recycler)
        val shown = { text: String -> (0 until list.childCount).any { TestLauncher.shownText(list.getChildAt(it), text) != null } }
        assertFalse(shown("z.example.app"))

        // dragging the scrollbar down to its end brings the last section (Z) onto the screen
        val scrollbar = activity.findViewById<ScrollbarView>(R.id.scrollbar_view)
        val x = scrollbar.width - 2f
        val time = SystemClock.uptimeMillis()
        scrollbar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, scrollbar.height / 2f, 0))
        scrollbar.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, x, scrollbar.height - 1f, 0))
        assertTrue(TestLauncher.waitFor(20) { shown("z.example.app") })
        assertFalse(shown("a.example.app"))
    }
}
