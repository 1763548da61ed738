package dralalio.launcher.icon

import android.graphics.Color
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.TestLauncher
import dralalio.launcher.home.HomeAfterFirstStart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IconPackTest {
    @Test
    fun choosingAnInstalledPackInThePickerGivesTheHomeAppsItsIconsAndHomeShowsThem() {
        val pack = TestIconPacks.install(
            "org.example.pack", "Test Pack",
            """<resources><iconback img1="back"/><iconmask img1="mask"/><scale factor="0.5"/>${TestIconPacks.item("org.example.mail", "mail_icon")}</resources>""",
            null, mapOf("back" to Color.RED, "mask" to Color.BLACK, "mail_icon" to Color.GREEN), setOf("mask"))
        val activity = HomeAfterFirstStart.open("org.example.mail" to "Mail", "org.example.camera" to "Camera").get()
        val host = activity.appComponent()
        val cameraBefore = TestIconPacks.storedPng(host, "org.example.camera")

        host.iconPacks.showPicker()
        TestLauncher.waitFor(1) { false }
        val rows = TestIconPacks.texts(activity)
        assertTrue(rows.toString(), rows.containsAll(listOf("System default", "Dots", "Test Pack", "Get more icon packs")))

        TestIconPacks.tap(activity, "Test Pack")
        assertTrue(TestLauncher.waitFor { TestIconPacks.centre(TestIconPacks.storedIcon(host, "org.example.mail")) == Color.GREEN })
        assertEquals("org.example.pack", host.iconManager.iconPackPackage)
        assertEquals("Test Pack", host.iconPacks.getIconPackLabel())
        // the app the pack has no icon for is drawn on the pack's back, cut by its mask
        assertTrue(pack.loaded.toString(), pack.loaded.containsAll(listOf("back", "mask")))
        assertFalse(cameraBefore.contentEquals(TestIconPacks.storedPng(host, "org.example.camera")))
        // home's Mail row shows the item built with the pack's icon
        val list = activity.findViewById<RecyclerView>(R.id.page_recycler)
        val mail = { host.itemModel.getItems().first { it.userHandle.packageName == "org.example.mail" } }
        assertTrue(TestLauncher.waitFor { HomeAfterFirstStart.rowWithText(list, "org.example.mail")?.findViewById<ImageView>(R.id.iv_icon)
            ?.drawable.let { it != null && it === mail().icon } })
    }
}
