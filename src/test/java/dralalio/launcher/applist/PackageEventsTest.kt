package dralalio.launcher.applist

import android.content.pm.LauncherApps
import android.os.Process
import app.purchase.AppShortcut
import app.purchase.InfoHsiInterface
import dralalio.launcher.TestLauncher
import dralalio.launcher.purchase.offMain
import dralalio.launcher.ui.HomeUi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PackageEventsTest {
    @Test
    fun installingUpdatingAndRemovingAPackageUpdatesTheAppTableAndTheHomeList() {
        TestLauncher.installApps("a.example.app" to "a.example.app")
        val activity = HomeUi.openHome()
        val host = activity.appComponent()
        val launcherApps = shadowOf(activity.getSystemService(LauncherApps::class.java))
        val flags = { pkg: String -> offMain { host.database.databaseAccess().getAllRecords() }.filter { it.className == pkg }.map { it.launches } }
        val onHome = { pkg: String -> host.homeController.getAdapter().getItems().any { ((it as? InfoHsiInterface)?.getInfo() as? AppShortcut)?.packageName == pkg } }

        // installed: stored in the App table and listed in the drawer (home lists the favorites)
        TestLauncher.installApps("b.example.app" to "b.example.app")
        launcherApps.notifyPackageAdded("b.example.app")
        assertTrue(HomeUi.advanceUntil { flags("b.example.app").size == 1 && host.itemModel.getItems().any { it.label == "b.example.app" } })
        host.homeController.showDrag()
        assertTrue(HomeUi.advanceUntil { onHome("b.example.app") })
        host.homeController.showHome()
        assertTrue(HomeUi.advanceUntil { !onHome("b.example.app") && onHome("a.example.app") })

        // removed: its row is marked gone (0x100) and home drops it
        launcherApps.notifyPackageRemoved("a.example.app")
        assertTrue(HomeUi.advanceUntil { flags("a.example.app").singleOrNull()?.and(0x100) == 0x100 && !onHome("a.example.app") })

        // back again (an update): the same row, no longer marked, and on home again
        host.shortcutHost.onPackageChanged("a.example.app", Process.myUserHandle())
        assertTrue(HomeUi.advanceUntil { flags("a.example.app").singleOrNull()?.and(0x300) == 0 && onHome("a.example.app") })
        assertEquals(2, offMain { host.database.databaseAccess().getAllRecords() }.size)
    }
}
