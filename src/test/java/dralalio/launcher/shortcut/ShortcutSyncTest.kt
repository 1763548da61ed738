package dralalio.launcher.shortcut

import android.content.pm.LauncherApps
import android.content.pm.ShortcutInfo.FLAG_DYNAMIC
import android.content.pm.ShortcutInfo.FLAG_PINNED
import dralalio.launcher.TestLauncher
import dralalio.launcher.ui.HomeUi
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ShortcutSyncTest {
    @Test
    fun theShortcutTableFollowsTheShortcutsAnAppPublishes() {
        val host = HomeUi.openHome().appComponent()
        shadowOf(TestLauncher.app.getSystemService(LauncherApps::class.java)).setHasShortcutHostPermission(true)
        val dao = host.database.shortcutDao()
        fun stored() = dralalio.launcher.purchase.offMain { dao.getAll() }.filter { it.packageName == "org.example.mail" }

        TestShortcuts.publish("org.example.mail", TestShortcuts.shortcut("org.example.mail", "compose", "Compose", FLAG_DYNAMIC))
        assertTrue(HomeUi.advanceUntil(120) { stored().map { it.label } == listOf("compose") })
        val id = stored().single().shortcutId
        assertTrue(host.itemModel.findShortcut(id) == null)

        // Pinned: the row says so and the shortcut joins home's items
        TestShortcuts.publish("org.example.mail", TestShortcuts.shortcut("org.example.mail", "compose", "Compose", FLAG_DYNAMIC or FLAG_PINNED))
        assertTrue(HomeUi.advanceUntil(120) { host.itemModel.findShortcut(id) != null })
        assertTrue(stored().single().rank and 2 == 2)

        TestShortcuts.publish("org.example.mail")
        assertTrue(HomeUi.advanceUntil(120) { stored().isEmpty() && host.itemModel.findShortcut(id) == null })
    }
}
