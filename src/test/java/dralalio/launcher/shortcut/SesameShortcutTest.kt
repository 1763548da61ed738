package dralalio.launcher.shortcut

import android.content.Intent
import android.net.Uri
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.home.HomeAfterFirstStart
import dralalio.launcher.sesame.SesameEntry
import dralalio.launcher.ui.HomeUi
import ninja.sesame.lib.bridge.v1.SesameShortcut
import ninja.sesame.lib.bridge.v1.ShortcutAction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SesameShortcutTest {
    @Test
    fun aPinnedSesameShortcutJoinsHomeAndTappingItStartsItsAction() {
        val activity = HomeAfterFirstStart.open("org.example.maps" to "Maps").get()
        val open = ShortcutAction().apply { intent = Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=home")) }
        val shortcut = SesameShortcut().apply {
            type = "deepLink"; packageName = "org.example.maps"; componentName = "org.example.maps/.Main"; plainLabel = "Way home"
            actions.add(open)
        }
        activity.appComponent().getShortcutManager().pinItem(SesameEntry(activity.appComponent(), shortcut))

        val list = activity.findViewById<RecyclerView>(R.id.page_recycler)
        assertTrue(HomeUi.advanceUntil(120) { HomeAfterFirstStart.rowWithText(list, "Way home") != null })
        HomeAfterFirstStart.rowWithText(list, "Way home")!!.performClick()
        assertEquals(open.intent.data, shadowOf(activity).nextStartedActivity.data)
    }
}
