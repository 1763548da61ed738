package dralalio.launcher.home

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.purchase.HomeAdapter
import app.purchase.InfoHsiInterface
import app.purchase.ScreenType
import dralalio.launcher.R
import dralalio.launcher.TestLauncher
import dralalio.launcher.ui.HomeActivity
import dralalio.launcher.ui.HomeUi
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController

/**
 * Opens home as a user does on a new phone: the HOME intent starts the launcher, its first start stores the
 * installed [apps], the user taps through the onboarding ("get started", then "ready"), presses HOME and adds the apps
 * to the favorites ([HomeUi.favoriteApps]).
 */
object HomeAfterFirstStart {
    fun open(vararg apps: Pair<String, String>): ActivityController<HomeActivity> {
        TestLauncher.installApps(*apps)
        val controller = Robolectric.buildActivity(HomeActivity::class.java, TestLauncher.homeIntent()).setup()
        val activity = controller.get()
        val host = activity.appComponent()
        assertTrue(TestLauncher.waitFor(30) { host.itemModel.getSortedItems().size == apps.size })
        val start = activity.findViewById<View>(R.id.primary_action_button)
        assertTrue(TestLauncher.waitFor(10) { start.isShown })
        start.performClick()
        val ready = activity.getString(R.string.onboarding_ready_button)
        assertTrue(TestLauncher.waitFor(10) { TestLauncher.shownText(activity.window.decorView, ready, ignoreCase = true) != null })
        TestLauncher.shownText(activity.window.decorView, ready, ignoreCase = true)!!.performClick()
        controller.newIntent(TestLauncher.homeIntent())
        HomeUi.favoriteApps(host)
        val list = activity.findViewById<RecyclerView>(R.id.page_recycler)
        assertTrue(TestLauncher.waitFor(10) {
            host.homeController.getScreenState() == ScreenType.HOME && list.childCount > 0
        })
        return controller
    }

    /** The row of [list] that shows [text]: the list's child that holds it, scrolled to when its card is further down. */
    fun rowWithText(list: RecyclerView, text: String): View? {
        val shown = { (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { TestLauncher.shownText(it, text, ignoreCase = true) != null } }
        val card = (list.adapter as HomeAdapter).getItems().indexOfFirst { (it as? InfoHsiInterface)?.getInfo()?.label?.toString().equals(text, ignoreCase = true) }
        // (scrolled again while the page brings its clock card back into view)
        if (shown() == null && card >= 0)
            HomeUi.advanceUntil(2) { shown() != null || false.also { list.scrollToPosition(card) } }
        return shown()
    }
}
