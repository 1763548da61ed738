package dralalio.launcher.shortcut

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.home.HomeAfterFirstStart
import dralalio.launcher.ui.HomeUi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LegacyShortcutTest {
    @Test
    fun aLegacyShortcutResultIsStoredPinnedAndTappingItStartsItsIntent() {
        val activity = HomeAfterFirstStart.open("org.example.docs" to "Docs").get()
        val target = Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.example.org/today"))
        val result = Intent().putExtra(Intent.EXTRA_SHORTCUT_INTENT, target).putExtra(Intent.EXTRA_SHORTCUT_NAME, "Today")
        assertTrue(activity.appComponent().lifecycleHelper.handleActivityResult(activity, ShortcutModels.REQUEST_CREATE_SHORTCUT, Activity.RESULT_OK, result))

        val list = activity.findViewById<RecyclerView>(R.id.page_recycler)
        assertTrue(HomeUi.advanceUntil(120) { HomeAfterFirstStart.rowWithText(list, "Today") != null })
        // stored pinned: the item model loads only pinned shortcuts at the next start
        assertEquals(listOf(2), dralalio.launcher.purchase.offMain { activity.appComponent().database.shortcutDao().getAll() }.map { it.rank and 2 })
        HomeAfterFirstStart.rowWithText(list, "Today")!!.performClick()
        assertEquals(target.data, shadowOf(activity).nextStartedActivity.data)
    }
}
