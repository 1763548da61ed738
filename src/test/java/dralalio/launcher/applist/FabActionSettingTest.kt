package dralalio.launcher.applist

import android.view.MotionEvent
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

@RunWith(RobolectricTestRunner::class)
class FabActionSettingTest {
    @Test
    fun aTapOnTheFabOpensItsScreenWhereTheTapActionIsPickedAndChangedAndTheIconPickedIsStored() {
        TestLauncher.installApps("a.example.app" to "a.example.app")
        val activity = HomeUi.openHome()
        val host = activity.appComponent()

        // a tap on the button opens its screen (also once an action is picked: the release build runs none); a long
        // press on an action row opens its sheet, whose "tap action" row opens the picker; a tap there picks one
        for ((action, kind) in listOf(R.string.fab_action_assistant to 3, R.string.fab_action_notifications to 1)) {
            val tap = HomeUi.now()
            HomeUi.touch(activity.fab, MotionEvent.ACTION_DOWN, 10f, 10f, tap)
            HomeUi.touch(activity.fab, MotionEvent.ACTION_UP, 10f, 10f, tap, 50)
            HomeUi.advance(500)
            assertEquals(ScreenType.FAB, host.homeController.getScreenState())
            HomeAfterFirstStart.rowWithText(activity.findViewById(R.id.page_recycler), activity.getString(R.string.fab_action_search))!!.performLongClick()
            HomeUi.advance(300)
            TestIconPacks.tap(activity, activity.getString(R.string.toggle_action_label))
            HomeUi.advance(300)
            assertTrue(host.homeController.getCurrentScreen() is BaseSetting)
            TestIconPacks.tap(activity, activity.getString(action))
            assertEquals(ActionItem(host, kind).itemInfoId.packedValue, host.preferences.getInt("dralalio.launcher.key.FAB_TAP_ACTION", -1))
            host.homeController.showHome()
            HomeUi.advance(300)
        }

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
