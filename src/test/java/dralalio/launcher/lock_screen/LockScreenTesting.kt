package dralalio.launcher.lock_screen

import android.os.SystemClock
import android.preference.PreferenceManager
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.purchase.ActionItem
import app.purchase.BaseLauncherPage
import dralalio.launcher.R
import dralalio.launcher.TestLauncher
import dralalio.launcher.ui.HomeActivity
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper

/** Lock-screen test steps: the action turned on, home opened, the service connected, the FAB screen's lock row tapped. */
object LockScreenTesting {
    /** A launcher that was set up before (onboarding done, current version) with the lock action on. */
    @Suppress("DEPRECATION")
    fun enableLockAction() {
        PreferenceManager.getDefaultSharedPreferences(TestLauncher.app).edit()
            .putInt("dralalio.launcher.key.BOOT_STATE", 1)
            .putInt("dralalio.launcher.key.VERSION_NAME", 430)
            .putBoolean("dralalio.launcher.key.LOCK_SCREEN_ACTION_ENABLED", true).commit()
    }

    fun openHome(): HomeActivity =
        Robolectric.buildActivity(HomeActivity::class.java, TestLauncher.homeIntent()).setup().get()

    /** The accessibility service as the system binds it once the user turned it on. */
    fun connectService(): LockScreenService = Robolectric.setupService(LockScreenService::class.java).also {
        LockScreenService::class.java.getDeclaredMethod("onServiceConnected").apply { isAccessible = true }.invoke(it)
    }

    /** Taps the floating button, then the lock-screen row of the FAB screen it opens. */
    fun tapLockAction(activity: HomeActivity) {
        val fab = activity.findViewById<View>(R.id.btn_show_settings)
        val time = SystemClock.uptimeMillis()
        fab.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        fab.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 10f, 10f, 0))
        ShadowLooper.idleMainLooper()
        val recycler = activity.findViewById<RecyclerView>(R.id.page_recycler)
        val row = (0 until layout(recycler).childCount).map { recycler.getChildAt(it) }.first { child ->
            val page = activity.appComponent().homeController.getAdapter().getItems()[recycler.getChildAdapterPosition(child)]
            (page as? BaseLauncherPage)?.item.let { it is ActionItem && it.kind == 4 }
        }
        row.performClick()
        ShadowLooper.idleMainLooper()
    }

    private fun layout(recycler: RecyclerView): RecyclerView {
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 1080, 1920)
        return recycler
    }

    /** The title of the message dialog that shows in [activity], or null. */
    fun dialogTitle(activity: HomeActivity): CharSequence? =
        activity.findViewById<TextView>(R.id.alertTitle)?.takeIf { it.isShown }?.text

    /** Clicks the dialog button labelled [text]. */
    fun clickDialogButton(activity: HomeActivity, text: CharSequence) {
        listOf(R.id.moveAll, R.id.moveOne).map { activity.findViewById<TextView>(it) }
            .first { it != null && it.visibility == View.VISIBLE && it.text.toString().contains(text) }.performClick()
        ShadowLooper.idleMainLooper()
    }
}
