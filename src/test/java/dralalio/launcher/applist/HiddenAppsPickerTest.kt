package dralalio.launcher.applist

import android.content.pm.ApplicationInfo
import androidx.recyclerview.widget.RecyclerView
import app.purchase.ScreenType
import dralalio.launcher.R
import dralalio.launcher.TestLauncher
import dralalio.launcher.home.HomeAfterFirstStart
import dralalio.launcher.icon.TestIconPacks
import dralalio.launcher.settings.SettingsViews
import dralalio.launcher.ui.HomeUi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HiddenAppsPickerTest {
    @Test
    fun theHiddenAppsPickerHidesThePickedAppAndTheMediaAppsPageStaysLockedWhileUnpaid() {
        // the picker suggests the apps that came with the phone
        TestLauncher.installApps("a.example.app" to "a.example.app", "b.example.app" to "b.example.app")
            .first().applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM
        val activity = HomeUi.openHome()
        val host = activity.appComponent()
        val list = activity.findViewById<RecyclerView>(R.id.page_recycler)

        // Settings › Features › Hidden apps opens the picker on the home list; a picked app leaves home
        assertTrue(host.navigator().showHiddenApps())
        HomeUi.advance(300)
        TestIconPacks.tap(activity, "a.example.app")
        assertEquals(listOf("a.example.app"), host.blacklist.items.map { it.userHandle.packageName })
        host.homeController.showHome()
        assertTrue(HomeUi.advanceUntil { HomeAfterFirstStart.rowWithText(list, "b.example.app") != null })
        assertTrue(HomeAfterFirstStart.rowWithText(list, "a.example.app") == null)

        // Settings › Features › Media platforms is Pro: unpaid, it asks for Pro and the page stays closed
        val settings = SettingsViews.openSettings(activity)
        SettingsViews.clickRow(settings, settings.getString(R.string.features))
        SettingsViews.clickRow(settings, settings.getString(R.string.media_platforms))
        assertNotNull("no Pro prompt", settings.getDialog())
        assertTrue(host.homeController.getScreenState() != ScreenType.MEDIA)
    }
}
