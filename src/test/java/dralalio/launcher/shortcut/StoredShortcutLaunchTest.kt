package dralalio.launcher.shortcut

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.home.HomeAfterFirstStart
import dralalio.launcher.purchase.offMain
import dralalio.launcher.sesame.SesameEntry
import dralalio.launcher.sesame.UriIconProvider
import dralalio.launcher.ui.HomeUi
import ninja.sesame.lib.bridge.v1.SesameShortcut
import ninja.sesame.lib.bridge.v1.ShortcutAction
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StoredShortcutLaunchTest {
    @Test
    fun legacyAndSesameShortcutsAreStoredPinnedJoinHomeAndTappingStartsTheirIntent() {
        val activity = HomeAfterFirstStart.open("org.example.maps" to "Maps").get()
        val host = activity.appComponent()
        val list = activity.findViewById<RecyclerView>(R.id.page_recycler)
        fun tap(label: String): Uri? {
            assertTrue(HomeUi.advanceUntil(120) { HomeAfterFirstStart.rowWithText(list, label) != null })
            HomeAfterFirstStart.rowWithText(list, label)!!.performClick()
            return shadowOf(activity).nextStartedActivity.data
        }

        // type 1: a legacy shortcut a config activity returned; type 2: a Sesame shortcut
        val today = Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.example.org/today"))
        val result = Intent().putExtra(Intent.EXTRA_SHORTCUT_INTENT, today).putExtra(Intent.EXTRA_SHORTCUT_NAME, "Today")
        assertTrue(host.lifecycleHelper.handleActivityResult(activity, ShortcutModels.REQUEST_CREATE_SHORTCUT, Activity.RESULT_OK, result))
        assertEquals(today.data, tap("Today"))

        val open = ShortcutAction().apply { intent = Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=home")) }
        host.getShortcutManager().pinItem(SesameEntry(host, SesameShortcut().apply {
            type = "deepLink"; packageName = "org.example.maps"; componentName = "org.example.maps/.Main"; plainLabel = "Way home"; actions.add(open)
        }))
        assertEquals(open.intent.data, tap("Way home"))
        // its icon is the one UriIconProvider draws (no icon URI: the label's first letter)
        val icons = ShortcutEntityFactory(host).iconFactory
        fun bytes(icon: () -> Drawable) = offMain { icons.createBitmapInfo(icon(), null, host.iconManager.reshapeNonAdaptiveIcons, host.iconManager.useRoundIcons).bytes }
        val stored = offMain { host.database.shortcutDao().getAll() }.single { it.intentUri == "Way home" }.iconBytes
        assertArrayEquals(bytes { UriIconProvider.getContactIcon(host, null, "Way home", "org.example.maps") }, stored)
        assertFalse(bytes { UriIconProvider.getContactIcon(host, null, "Xay home", "org.example.maps") }.contentEquals(stored))
        assertFalse(bytes { UriIconProvider.getActionIcon(host, "call", "org.example.maps") }.contentEquals(stored))

        // stored pinned (the next start loads only pinned shortcuts)
        assertEquals(listOf(2, 2), offMain { host.database.shortcutDao().getAll() }.map { it.rank and 2 })
    }
}
