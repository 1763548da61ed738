package dralalio.launcher.shortcut

import android.content.pm.LauncherApps
import android.content.pm.ShortcutInfo.FLAG_DYNAMIC
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.TestLauncher
import dralalio.launcher.home.HomeAfterFirstStart
import dralalio.launcher.ui.HomeUi
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ShortcutPopupTest {
    @Test
    fun anAppsPopupListsTheShortcutsItPublishes() {
        val activity = HomeAfterFirstStart.open("org.example.mail" to "Mail").get()
        val host = activity.appComponent()
        shadowOf(TestLauncher.app.getSystemService(LauncherApps::class.java)).setHasShortcutHostPermission(true)
        TestShortcuts.publish("org.example.mail", TestShortcuts.shortcut("org.example.mail", "compose", "Compose", FLAG_DYNAMIC))
        assertTrue(HomeUi.advanceUntil(120) { dralalio.launcher.purchase.offMain { host.database.shortcutDao().getAll() }.isNotEmpty() })

        val app = host.itemModel.getSortedItems().first { it.userHandle.packageName == "org.example.mail" }
        host.getItemMenu().showMenu(app, activity.findViewById<RecyclerView>(R.id.page_recycler))
        val rows = activity.getShortcutHelper().getRecyclerView()
        assertTrue(HomeUi.advanceUntil { TestLauncher.shownText(rows, "Compose") != null })
    }
}
