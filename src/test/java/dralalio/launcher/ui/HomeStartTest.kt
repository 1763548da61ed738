package dralalio.launcher.ui

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.TestLauncher
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The README's start command: opens home from the HOME intent and prints what the screen shows. */
@RunWith(RobolectricTestRunner::class)
class HomeStartTest {
    @Test
    fun homeOpensFromTheHomeIntentAndShowsItsList() {
        TestLauncher.installApps("org.example.mail" to "Mail", "org.example.maps" to "Maps", "org.example.notes" to "Notes")
        val activity = Robolectric.buildActivity(HomeActivity::class.java, TestLauncher.homeIntent()).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.page_recycler)
        TestLauncher.waitFor(20) { (list.adapter?.itemCount ?: 0) > 0 }

        println("Home screen (${activity.javaClass.simpleName}), visible views:")
        printViews(activity.window.decorView, 0)

        assertNotNull(list.adapter)
        assertTrue(list.isShown)
    }

    private fun printViews(view: View, depth: Int) {
        if (view.visibility != View.VISIBLE) return
        val id = if (view.id != View.NO_ID) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val text = (view as? TextView)?.text?.takeIf { it.isNotEmpty() }
        if (id != null || text != null) {
            println("  ".repeat(depth) + view.javaClass.simpleName + (id?.let { " #$it" } ?: "") + (text?.let { " \"$it\"" } ?: ""))
        }
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) printViews(view.getChildAt(i), depth + 1)
        }
    }
}
