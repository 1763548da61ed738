package dralalio.launcher.icon

import dralalio.launcher.R
import android.graphics.Color
import android.widget.EditText
import dralalio.launcher.TestLauncher
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CustomIconTest {
    @Test
    fun anIconPickedFromAPacksSearchedListBecomesTheAppsIconUntilReset() {
        TestIconPacks.install("org.example.pack", "Test Pack", "<resources/>",
            """<resources><category title="Apps"/><item drawable="mail_alt"/><item drawable="camera_alt"/></resources>""",
            mapOf("mail_alt" to Color.BLUE, "camera_alt" to Color.RED))
        val activity = TestIconPacks.openHome("org.example.mail" to "Mail")
        val host = activity.appComponent()
        val mail = host.itemModel.getItems().first()
        val original = TestIconPacks.storedPng(host, "org.example.mail")

        host.iconPacks.showPicker(mail)
        TestLauncher.waitFor(1) { false }
        TestIconPacks.tap(activity, "Test Pack")
        val list = host.homeController.getCurrentScreen()
        assertTrue(list.toString(), list is SelectCustomIconScreen)
        assertTrue(TestLauncher.waitFor { (list as SelectCustomIconScreen).categories.isNotEmpty() })
        assertEquals(listOf("mail_alt", "camera_alt"), list.getItems().map { (it as CustomIcon).item.description })

        // the search bar searches the pack's icon names
        activity.findViewById<android.view.View>(R.id.search_container).performClick()
        TestLauncher.waitFor { host.homeController.getCurrentScreen() is CustomIconSearch }
        TestLauncher.waitFor(2) { false } // the search screen's first (empty) query is answered before typing
        activity.findViewById<EditText>(R.id.search_field).setText("camera")
        val search = host.homeController.getCurrentScreen()
        assertTrue(search.toString(), search is CustomIconSearch)
        assertTrue(TestLauncher.waitFor { search.getItems().map { (it as CustomIcon).item.description } == listOf("camera_alt") })

        // a tap on an icon of the grid hands it to its screen
        (search as CustomIconSearch).setCustomIcon((search.getItems().single() as CustomIcon).item)
        assertTrue(TestLauncher.waitFor { TestIconPacks.centre(TestIconPacks.storedIcon(host, "org.example.mail")) == Color.RED })
        val stored = TestIconPacks.db(host) { it.customIconDao().getIconPacks() }.single()
        assertEquals("camera_alt", stored.iconResourceName)

        // reset: the app's own icon again, and the custom icon row is gone
        host.iconPacks.showPicker(mail)
        TestLauncher.waitFor(1) { false }
        TestIconPacks.tap(activity, "Reset to default")
        assertTrue(TestLauncher.waitFor { TestIconPacks.storedPng(host, "org.example.mail").contentEquals(original) })
        assertTrue(TestLauncher.waitFor { TestIconPacks.db(host) { it.customIconDao().getIconPacks() }.isEmpty() })
        assertArrayEquals(original, TestIconPacks.storedPng(host, "org.example.mail"))
    }
}
