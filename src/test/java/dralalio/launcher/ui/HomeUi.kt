package dralalio.launcher.ui

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import dralalio.launcher.R
import dralalio.launcher.TestLauncher
import dralalio.launcher.dialog.DialogContentView
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Test helpers of the home screen: opening it past the first start, letting time pass, touches. */
object HomeUi {
    /** Lets [millis] of main-thread time pass (delays, animations) while background work runs. */
    fun advance(millis: Long) {
        var left = millis
        while (left > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
            left -= 50
        }
    }

    /** Advances time until [done] holds (up to [seconds] of test time). */
    fun advanceUntil(seconds: Int = 20, done: () -> Boolean): Boolean {
        repeat(seconds * 10) {
            if (done()) return true
            advance(100)
        }
        return done()
    }

    /**
     * Opens home from the HOME intent on a first start: the user accepts the "get started" sheet, the launcher
     * scans the apps, the user closes the "ready" sheet, and the home screen is shown with the apps as favorites.
     */
    fun openHome(favorites: Boolean = true): HomeActivity = openHomeController(favorites).get()

    /** [openHome], giving the activity's controller (for new intents); without [favorites], home as the start left it. */
    fun openHomeController(favorites: Boolean = true): ActivityController<HomeActivity> {
        val controller = Robolectric.buildActivity(HomeActivity::class.java, TestLauncher.homeIntent()).setup()
        val activity = controller.get()
        check(advanceUntil { activity.findViewById<View>(R.id.primary_action_button)?.hasOnClickListeners() == true })
        activity.findViewById<View>(R.id.primary_action_button).performClick()
        // then the "ready" sheet; its button ends the onboarding
        check(advanceUntil { activity.getDialog() is DialogContentView }) { "no onboarding sheet after get started" }
        (activity.getDialog() as DialogContentView).rootView.findViewById<View>(R.id.moveOne).performClick()
        check(advanceUntil { activity.getDialog() == null }) { "the onboarding sheet stays open" }
        activity.appComponent().homeController.showHome()
        if (favorites) favoriteApps(activity.appComponent()) else advance(500)
        return controller
    }

    /** The user adds the installed apps to the favorites (the item sheet's "Add to favorites"): home lists them. */
    fun favoriteApps(host: dralalio.launcher.core.LauncherHost) {
        val apps = host.itemModel.getSortedItems()
        host.dataSource.favorites.addItems(apps)
        check(advanceUntil { host.homeItems.groups[app.purchase.HomeItems.APPS].items.size == apps.size })
        advance(500)
    }

    /** Sends a touch [action] at ([x], [y]) to [view], [time] ms after [downTime]. */
    fun touch(view: View, action: Int, x: Float, y: Float, downTime: Long, time: Long = 0): Boolean {
        val event = MotionEvent.obtain(downTime, downTime + time, action, x, y, 0)
        return view.dispatchTouchEvent(event).also { event.recycle() }
    }

    fun now(): Long = SystemClock.uptimeMillis()

    /** The texts of the shown text views under [view]. */
    fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
