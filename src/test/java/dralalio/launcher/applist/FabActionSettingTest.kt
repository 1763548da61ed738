package dralalio.launcher.applist

import android.content.Intent
import android.view.MotionEvent
import android.view.View
import app.purchase.ActionItem
import app.purchase.BaseSetting
import app.purchase.ScreenType
import dralalio.launcher.R
import dralalio.launcher.TestLauncher
import dralalio.launcher.home.HomeAfterFirstStart
import dralalio.launcher.icon.TestIconPacks
import dralalio.launcher.ui.HomeUi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FabActionSettingTest {
    @Test
    fun theActionPickedForTheFabsTapIsStoredAndATapRunsItAndTheIconPickedIsStored() {
        TestLauncher.installApps("a.example.app" to "a.example.app")
        val activity = HomeUi.openHome()
        val host = activity.appComponent()

        // on the FAB screen (Google button off, as by default), a long press on an action row opens its sheet,
        // whose "tap action" row opens the picker of the button's actions; a tap there picks one
        val tap = HomeUi.now()
        HomeUi.touch(activity.fab, MotionEvent.ACTION_DOWN, 10f, 10f, tap)
        HomeUi.touch(activity.fab, MotionEvent.ACTION_UP, 10f, 10f, tap, 50)
        HomeUi.advance(500)
        val list = activity.findViewById<View>(R.id.page_recycler)
        var row: View = TestLauncher.shownText(list, activity.getString(R.string.fab_action_search))!!
        while (row.parent !== list) row = row.parent as View
        row.performLongClick()
        HomeUi.advance(300)
        TestIconPacks.tap(activity, activity.getString(R.string.toggle_action_label))
        HomeUi.advance(300)
        assertTrue(host.homeController.getCurrentScreen() is BaseSetting)
        TestIconPacks.tap(activity, activity.getString(R.string.fab_action_assistant))
        assertEquals(ActionItem(host, 3).itemInfoId.packedValue, host.preferences.getInt("dralalio.launcher.key.FAB_TAP_ACTION", -1))
        host.homeController.showHome()
        HomeUi.advance(300)

        // a tap on the button now runs it: the assistant
        val down = HomeUi.now()
        HomeUi.touch(activity.fab, MotionEvent.ACTION_DOWN, 10f, 10f, down)
        HomeUi.touch(activity.fab, MotionEvent.ACTION_UP, 10f, 10f, down, 50)
        HomeUi.advance(500)
        assertEquals(Intent.ACTION_ASSIST, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.action)
        assertTrue(host.homeController.getScreenState() != ScreenType.FAB)

        // the button's sheet (a long press on an action of its screen), its "Button icon" row, then a type: stored for
        // the home page's button icon
        val type = { host.preferences.getInt("dralalio.launcher.key.FAB_ICON_TYPE", 1) }
        for ((choice, stored) in listOf(R.string.fab_icon_type_icon to 2, R.string.fab_icon_type_action to 1)) {
            host.homeController.showFab()
            HomeUi.advance(300)
            HomeAfterFirstStart.rowWithText(activity.findViewById(R.id.page_recycler), activity.getString(R.string.fab_action_search))!!.performLongClick()
            HomeUi.advance(300)
            TestIconPacks.tap(activity, activity.getString(R.string.status_icon_name))
            HomeUi.advance(300)
            TestIconPacks.tap(activity, activity.getString(choice))
            HomeUi.advance(300)
            assertEquals(stored, type())
        }
    }
}
