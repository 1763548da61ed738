package dralalio.launcher.applist

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.purchase.ItemDetailsDialog
import app.purchase.ItemFeeds
import app.purchase.ScreenType
import dralalio.launcher.R
import dralalio.launcher.TestLauncher
import dralalio.launcher.dialog.DialogContentView
import dralalio.launcher.home.HomeAfterFirstStart
import dralalio.launcher.icon.SelectCustomIconScreen
import dralalio.launcher.icon.TestIconPacks
import dralalio.launcher.purchase.offMain
import dralalio.launcher.purchase.ui.PurchaseProActivity
import dralalio.launcher.ui.HomeUi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ItemDetailsTest {
    @Test
    fun longPressingAnAppOpensItsDetailsSheetWhoseActionsWork() {
        val app = RuntimeEnvironment.getApplication()
        TestIconPacks.install("org.example.pack", "Test Pack", "<resources/>", """<resources><item drawable="mail_alt"/></resources>""", mapOf("mail_alt" to Color.BLUE))
        TestLauncher.installApps("a.example.app" to "a.example.app", "b.example.app" to "b.example.app")
        val activity = HomeUi.openHome()
        val host = activity.appComponent()
        val list = activity.findViewById<RecyclerView>(R.id.page_recycler)
        val item = { pkg: String -> host.itemModel.getItems().first { it.userHandle.packageName == pkg } }
        val onHome = { text: String -> HomeAfterFirstStart.rowWithText(list, text) != null }
        val sheet = { pkg: String ->
            HomeAfterFirstStart.rowWithText(list, pkg)!!.performLongClick()
            HomeUi.advance(300)
            activity.getDialog() as ItemDetailsDialog
        }
        val tap = { text: String -> TestIconPacks.tap(activity, text); HomeUi.advance(300) }
        val confirm = { (activity.getDialog() as DialogContentView).rootView.findViewById<View>(R.id.moveOne).performClick(); HomeUi.advance(300) }

        // uninstall: the system's delete dialog for the app
        sheet("a.example.app")
        tap(activity.getString(R.string.uninstall))
        val delete = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_DELETE, delete.action)
        assertEquals("a.example.app", delete.data!!.schemeSpecificPart)

        // app info: the sheet's button asks LauncherApps for the app's details (which Robolectric doesn't show)
        sheet("a.example.app").outerView().findViewById<View>(R.id.item_details_menu_button).performClick()
        assertEquals(activity.getString(R.string.error_toast), ShadowToast.getTextOfLatestToast())
        activity.getDialog()!!.hide()
        HomeUi.advance(500)

        // rename: the new label shows on home; an empty title gives the app its own label again
        for ((from, to) in listOf("a.example.app" to "Alpha", "Alpha" to "")) {
            val title = sheet(from).outerView().findViewById<EditText>(R.id.item_details_title)
            title.requestFocus()
            title.setText(to)
            activity.getDialog()!!.hide()
            assertTrue(HomeUi.advanceUntil { onHome(to.ifEmpty { "a.example.app" }) })
        }

        // favorites (the Feed table's feed 4): taken out in the editor "Remove from favorites" opens, the app leaves
        // home; "Add to favorites" on its sheet (as the drawer opens it) brings it back, last
        val favorites = { offMain { host.database.feedDao().getFeedItems(4, 0) } }
        val (a, b) = listOf("a", "b").map { item("$it.example.app").itemInfoId }
        sheet("b.example.app")
        tap(activity.getString(R.string.favorites_edit))
        assertEquals(ScreenType.ADD_TO_FAVORITES, host.homeController.getScreenState())
        tap("b.example.app")
        assertTrue(HomeUi.advanceUntil { favorites() == listOf(a) })
        host.homeController.showHome()
        assertTrue(HomeUi.advanceUntil { !onHome("b.example.app") })
        host.itemMenu.showDetails(item("b.example.app"), list)
        HomeUi.advance(300)
        tap(activity.getString(R.string.favorites_add))
        assertTrue(HomeUi.advanceUntil { favorites() == listOf(a, b) })
        host.homeController.showHome()
        assertTrue(HomeUi.advanceUntil { onHome("b.example.app") })
        HomeUi.advance(500)

        // media controls are Pro: unpaid, the switch opens the Pro screen and the app's controls stay as they are
        sheet("b.example.app")
        tap(activity.getString(R.string.media_controls))
        assertEquals(PurchaseProActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(host.dataSource.hidden.items.isEmpty())

        // hide (behind "more", confirmed): home drops the app, which stays hidden for the next start (the "Blacklist"
        // feed as a new start reads it); "Add to favorites" on its sheet shows it on home again
        sheet("b.example.app")
        tap(activity.getString(R.string.details_more))
        tap(activity.getString(R.string.blacklist_add_menu))
        confirm()
        assertTrue(host.blacklist.contains(item("b.example.app")))
        assertTrue(HomeUi.advanceUntil { !onHome("b.example.app") })
        assertTrue(HomeUi.advanceUntil { ItemFeeds(host).blacklist.items == listOf(item("b.example.app")) })
        host.itemMenu.showDetails(item("b.example.app"), list)
        HomeUi.advance(300)
        tap(activity.getString(R.string.favorites_add))
        host.homeController.showHome()
        assertTrue(HomeUi.advanceUntil { onHome("b.example.app") })
        assertTrue(host.blacklist.items.isEmpty())
        HomeUi.advance(500)

        // edit icon: the icon pack picker, then the pack's icons
        sheet("b.example.app")
        tap(activity.getString(R.string.edit_menu))
        tap("Test Pack")
        assertTrue(HomeUi.advanceUntil { host.homeController.getCurrentScreen() is SelectCustomIconScreen })
    }

    private fun ItemDetailsDialog.outerView(): View = activity.findViewById<View>(R.id.item_details_title).rootView
}
