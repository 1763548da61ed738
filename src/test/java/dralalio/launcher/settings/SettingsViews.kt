package dralalio.launcher.settings

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.TestLauncher
import org.junit.Assert.assertNotNull
import org.robolectric.shadows.ShadowLooper

/** Finding and pressing views of the settings pages and sheets in tests. */
object SettingsViews {
    /** Opens the home screen of a launcher that went through its first start before (no onboarding sheet). */
    fun openHome(): dralalio.launcher.ui.HomeActivity {
        @Suppress("DEPRECATION")
        android.preference.PreferenceManager.getDefaultSharedPreferences(TestLauncher.app).edit()
            .putInt("dralalio.launcher.key.BOOT_STATE", 1)
            .putInt("dralalio.launcher.key.VERSION_NAME", 430)
            .commit()
        homeController = org.robolectric.Robolectric.buildActivity(dralalio.launcher.ui.HomeActivity::class.java, TestLauncher.homeIntent())
            .setup()
        return homeController!!.get()
    }

    private var homeController: org.robolectric.android.controller.ActivityController<dralalio.launcher.ui.HomeActivity>? = null

    /** Opens the settings activity from [home] as its own code does and returns it, set up. */
    fun openSettings(home: dralalio.launcher.ui.HomeActivity): SettingsActivity {
        home.openSettings()
        val started = org.robolectric.Shadows.shadowOf(home).nextStartedActivity
        // the settings cover the home screen, which pauses and stops as on a device
        homeController?.takeIf { it.get() === home }?.pause()?.stop()
        return org.robolectric.Robolectric.buildActivity(SettingsActivity::class.java, started).setup().get()
    }

    /** The views under [root] (itself first). */
    fun all(root: View): Sequence<View> = sequence {
        yield(root)
        if (root is ViewGroup) for (i in 0 until root.childCount) yieldAll(all(root.getChildAt(i)))
    }

    /** The page the settings activity shows now (the last one added). */
    fun page(settings: SettingsActivity): ViewGroup = settings.rootView.getChildAt(settings.rootView.childCount - 1) as ViewGroup

    /** The preference list of the page shown now, laid out. */
    fun list(settings: SettingsActivity): RecyclerView = page(settings).findViewById<RecyclerView>(R.id.list).also {
        it.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        it.layout(0, 0, 1080, 20000)
    }

    /** The titles of the rows the page shown now lists. */
    fun titles(settings: SettingsActivity): List<String> =
        list(settings).let { list -> (0 until list.childCount).map { list.getChildAt(it) }
            .mapNotNull { it.findViewById<TextView>(android.R.id.title)?.text?.toString() } }

    /** The row titled [title] on the page shown now, laid out; null when there is none. */
    fun row(settings: SettingsActivity, title: CharSequence): View? = list(settings).let { list ->
        (0 until list.childCount).map { list.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(android.R.id.title)?.text?.toString() == title.toString() }
    }

    /** Clicks the row titled [title] on the page shown now. */
    fun clickRow(settings: SettingsActivity, title: CharSequence) {
        val row = row(settings, title)
        assertNotNull("no row '$title' in ${titles(settings)}", row)
        row!!.performClick()
        ShadowLooper.idleMainLooper()
    }

    /** The first text of the live home screen's list (the clock card's), laid out. */
    fun homeText(host: dralalio.launcher.core.LauncherHost): TextView {
        var home: dralalio.launcher.ui.HomeActivity? = null
        host.activities.forEachActivity { ref -> (ref.get() as? dralalio.launcher.ui.HomeActivity)?.takeUnless { it.isDestroyed }?.let { home = it } }
        val list = home!!.findViewById<RecyclerView>(R.id.page_recycler)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 2000)
        return all(list).filterIsInstance<TextView>().first { it.text.isNotEmpty() }
    }

    /** Clicks the shown view under [root] with [text] (or its clickable parent). */
    fun clickText(root: View, text: CharSequence) {
        var view: View? = TestLauncher.shownText(root, text)
        assertNotNull("no view '$text' in " + all(root).filterIsInstance<TextView>().map { it.text.toString() + (if (it.isShown) "" else "(hidden)") }.toList(), view)
        while (view != null && !view.isClickable) view = view.parent as? View
        view!!.performClick()
        TestLauncher.waitFor(1) { false }
    }
}
