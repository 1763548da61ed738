package dralalio.launcher.search

import android.content.pm.LauncherActivityInfo
import android.content.pm.PackageInfo
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import app.purchase.BaseLauncherPage
import app.purchase.ScreenType
import app.purchase.AdapterItem
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.TestLauncher
import dralalio.launcher.ui.HomeActivity
import java.lang.reflect.Proxy
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Steps of the search tests: apps with labels and install times, the home screen past the first start, typing. */
object SearchFixtures {
    private const val DAY = 24 * 60 * 60 * 1000L

    /**
     * LauncherActivityInfo.getLabel (SDK 35, flag lightweightInvisibleLabelDetection) trims the characters that Paint
     * has no glyph for; Robolectric's legacy Paint has none, so every label became the package name. The flag is
     * turned off for the test JVM, so the label is the activity's as on a device.
     */
    fun keepActivityLabels() {
        val flags = Class.forName("com.android.internal.hidden_from_bootclasspath.android.content.pm.Flags")
        val field = flags.getDeclaredField("FEATURE_FLAGS").apply { isAccessible = true }
        val real = field.get(null)
        val type = Class.forName("com.android.internal.hidden_from_bootclasspath.android.content.pm.FeatureFlags")
        field.set(null, Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, args ->
            if (method.name == "lightweightInvisibleLabelDetection") false else method.invoke(real, *(args ?: emptyArray()))
        })
    }

    /** Registers apps (package to label); those in [recent] were installed an hour ago, the others 30 days ago. */
    fun installApps(vararg apps: Pair<String, String>, recent: Set<String> = emptySet()): List<LauncherActivityInfo> {
        keepActivityLabels()
        val infos = TestLauncher.installApps(*apps)
        val pm = shadowOf(TestLauncher.app.packageManager)
        val now = System.currentTimeMillis()
        for (info in infos) {
            pm.installPackage(PackageInfo().apply {
                packageName = info.componentName.packageName
                applicationInfo = info.applicationInfo
                activities = arrayOf(info.activityInfo)
                firstInstallTime = if (packageName in recent) now - DAY / 24 else now - 30 * DAY
            })
        }
        return infos
    }

    /** Opens home from the HOME intent and goes through the first start as a user does (get started, ready). */
    fun openHome(appCount: Int): HomeActivity {
        val activity = Robolectric.buildActivity(HomeActivity::class.java, TestLauncher.homeIntent()).setup().get()
        val host = activity.appComponent()
        TestLauncher.waitFor { host.itemModel.getSortedItems().size >= appCount }
        TestLauncher.waitFor(20) { activity.findViewById<View>(R.id.primary_action_button)?.hasOnClickListeners() == true }
        activity.findViewById<View>(R.id.primary_action_button).performClick()
        val ready = activity.getString(R.string.onboarding_ready_button)
        TestLauncher.waitFor(10) { TestLauncher.shownText(activity.window.decorView, ready) != null }
        TestLauncher.shownText(activity.window.decorView, ready)!!.performClick()
        TestLauncher.waitFor(10) { host.homeController.getScreenState() != ScreenType.EMPTY }
        return activity
    }

    /** Flings the floating button upwards: the search opens over the FAB screen. */
    fun openSearch(activity: HomeActivity) {
        val fab = activity.findViewById<View>(R.id.btn_show_settings)
        val t = SystemClock.uptimeMillis()
        for ((i, y) in listOf(500f, 400f, 300f, 200f).withIndex()) {
            val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; 3 -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            fab.dispatchTouchEvent(MotionEvent.obtain(t, t + 10L * i, action, 50f, y, 0))
        }
        TestLauncher.waitFor(20) { activity.appComponent().homeController.getScreenState() == ScreenType.SEARCH }
    }

    fun searchField(activity: HomeActivity): EditText = activity.findViewById(R.id.search_field)

    /** Types [text] into the home search field and waits until the rows show the results for it. */
    fun type(activity: HomeActivity, text: String, done: (List<AdapterItem>) -> Boolean): List<AdapterItem> {
        searchField(activity).setText(text)
        val rows = { activity.appComponent().homeController.getAdapter().getItems() }
        TestLauncher.waitFor(10) { done(rows()) }
        return rows()
    }

    /** Types [command] ("/name") into the home search field and presses the keyboard's search key; the last toast shown. */
    fun runCommand(activity: HomeActivity, command: String): String? {
        org.robolectric.shadows.ShadowToast.reset()
        searchField(activity).setText(command)
        TestLauncher.waitFor(1) { false }
        searchField(activity).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH)
        TestLauncher.waitFor(2) { false }
        return if (org.robolectric.shadows.ShadowToast.shownToastCount() == 0) null else org.robolectric.shadows.ShadowToast.getTextOfLatestToast()
    }

    /** The texts of the shown views of the home window (lists, dialogs). */
    fun shownTexts(activity: HomeActivity): List<String> {
        fun texts(v: View): List<String> = when {
            !v.isShown -> emptyList()
            v is TextView -> listOf(v.text.toString())
            v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
            else -> emptyList()
        }
        return texts(activity.window.decorView)
    }

    /** Waits until a shown text holds [part]; returns that text. */
    fun waitForText(activity: HomeActivity, part: String): String? {
        TestLauncher.waitFor(10) { shownTexts(activity).any { part in it } }
        return shownTexts(activity).firstOrNull { part in it }
    }

    /** The labels of the item rows on the home list. */
    fun labels(rows: List<AdapterItem>): List<String> = rows.mapNotNull { (it as? BaseLauncherPage)?.item?.label }

    /** The texts shown by each row view of the home list, top to bottom. */
    fun shownRows(activity: HomeActivity): List<List<String>> {
        val list = activity.findViewById<RecyclerView>(R.id.page_recycler)
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 1600)
        fun texts(v: View): List<String> = when {
            v.visibility != View.VISIBLE -> emptyList()
            v is TextView -> listOf(v.text.toString()).filter { it.isNotEmpty() }
            v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
            else -> emptyList()
        }
        return (0 until list.childCount).map { list.getChildAt(it) }.sortedBy { it.top }.map { texts(it) }
    }
}
