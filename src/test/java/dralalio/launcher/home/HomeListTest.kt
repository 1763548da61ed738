package dralalio.launcher.home

import android.os.SystemClock
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import app.purchase.ClockSettingsItem
import app.purchase.HomeInfoHsi
import app.purchase.ScreenType
import dralalio.launcher.R
import dralalio.launcher.TestLauncher
import dralalio.launcher.icon.TestIconPacks
import dralalio.launcher.scrollbar.ScrollbarView
import dralalio.launcher.ui.HomeUi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeListTest {
    @Test
    fun homeListsTheFavoritesTheScrollbarsLettersOpenTheDrawerAndAddToFavoritesPutsAnAppOnHome() {
        // (the system gives these test activities their package name as label, so the names set the letters)
        TestLauncher.installApps(*('a'..'z').map { "$it.example.app" to "$it" }.shuffled().toTypedArray())
        val controller = HomeUi.openHomeController(favorites = false)
        val activity = controller.get()
        val host = activity.appComponent()
        val cards = { host.homeController.getAdapter().getItems().filterIsInstance<HomeInfoHsi>().map { it.info.label } }

        // a first start leaves the favorites empty: home shows the clock card and no app
        val rows = host.homeController.getAdapter().getItems()
        assertTrue(rows.toString(), rows.first() is ClockSettingsItem)
        assertEquals(emptyList<String>(), cards())

        // home's scrollbar has the drawer's letters: dragging it to its end opens the drawer at the last one (Z)
        val scrollbar = activity.findViewById<ScrollbarView>(R.id.scrollbar_view)
        val list = activity.findViewById<RecyclerView>(R.id.page_recycler)
        assertEquals(26, host.homeController.getDragHelper().sections().size)
        val x = scrollbar.width - 2f
        val time = SystemClock.uptimeMillis()
        scrollbar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, scrollbar.height / 2f, 0))
        scrollbar.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, x, scrollbar.height - 1f, 0))
        scrollbar.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, x, scrollbar.height - 1f, 0))
        assertTrue(HomeUi.advanceUntil { HomeAfterFirstStart.rowWithText(list, "z.example.app") != null })
        assertEquals(ScreenType.DRAWER, host.homeController.getScreenState())

        // "Add to favorites" from the app's sheet: the favorites editor opens; back home, the app is a favorite
        for (app in listOf("z.example.app", "m.example.app")) {
            host.homeController.showDrag()
            HomeUi.advance(300)
            HomeAfterFirstStart.rowWithText(list, app)!!.performLongClick()
            HomeUi.advance(300)
            TestIconPacks.tap(activity, activity.getString(R.string.favorites_add))
            HomeUi.advance(300)
            assertEquals(ScreenType.ADD_TO_FAVORITES, host.homeController.getScreenState())
            controller.newIntent(TestLauncher.homeIntent())
        }
        // the favorites in their order, as the Favorites feed holds them
        assertTrue(HomeUi.advanceUntil { cards() == listOf("z.example.app", "m.example.app") })
        assertEquals(ScreenType.HOME, host.homeController.getScreenState())
    }
}
