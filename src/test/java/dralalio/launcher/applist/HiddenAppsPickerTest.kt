package dralalio.launcher.applist

import android.content.pm.ApplicationInfo
import androidx.recyclerview.widget.RecyclerView
import app.purchase.MediaCategoryPage
import app.purchase.ScreenType
import dralalio.launcher.core.LauncherHost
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
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

@RunWith(RobolectricTestRunner::class)
class HiddenAppsPickerTest {
    private fun feed(host: LauncherHost, id: Int) =
        runBlocking(Dispatchers.IO) { host.database.feedDao().getFeedItems(id, 0).map { it.packedValue } }

    @Test
    fun theHiddenAppsPickerAndTheMediaAppsPageStoreThePickedAppsInTheirFeedsAndTheMediaPageStaysLockedWhileUnpaid() {
        // the picker suggests the apps that came with the phone
        TestLauncher.installApps("a.example.app" to "a.example.app", "b.example.app" to "b.example.app", "m.example.app" to "m.example.app")
            .first().applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM
        val activity = HomeUi.openHome()
        val host = activity.appComponent()
        val list = activity.findViewById<RecyclerView>(R.id.page_recycler)

        // Settings › Features › Hidden apps opens the picker on the home list; a picked app leaves home
        assertTrue(host.navigator().showHiddenApps())
        HomeUi.advance(300)
        TestIconPacks.tap(activity, "a.example.app")
        assertEquals(listOf("a.example.app"), host.blacklist.items.map { it.userHandle.packageName })
        assertEquals(host.blacklist.items.map { it.itemInfoId.packedValue }, feed(host, 9)) // the "Blacklist" feed
        host.homeController.showHome()
        // the app rows follow the cards (clock, prompts): the list is scrolled to its end
        assertTrue(HomeUi.advanceUntil { list.scrollToPosition(list.adapter!!.itemCount - 1); HomeAfterFirstStart.rowWithText(list, "b.example.app") != null })
        assertTrue(HomeAfterFirstStart.rowWithText(list, "a.example.app") == null)

        // the media apps page (Pro: called here behind its check) stores the picked app in the "Media" feed
        val music = host.itemModel.getItems().single { it.userHandle.packageName == "m.example.app" }
        MediaCategoryPage(host).saveItems(listOf(music))
        assertEquals(listOf(music), host.settings.prefs.mediaFileClassification())
        assertTrue(TestLauncher.waitFor { feed(host, 1) == listOf(music.itemInfoId.packedValue) })

        // Settings › Features › Media platforms is Pro: unpaid, it asks for Pro and the page stays closed
        val settings = SettingsViews.openSettings(activity)
        SettingsViews.clickRow(settings, settings.getString(R.string.features))
        SettingsViews.clickRow(settings, settings.getString(R.string.media_platforms))
        assertNotNull("no Pro prompt", settings.getDialog())
        assertTrue(host.homeController.getScreenState() != ScreenType.MEDIA)
    }
}
