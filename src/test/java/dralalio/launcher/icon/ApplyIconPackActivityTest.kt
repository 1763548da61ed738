package dralalio.launcher.icon

import android.content.Intent
import android.graphics.Color
import dralalio.launcher.TestLauncher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ApplyIconPackActivityTest {
    @Test
    fun aPackAppStartingTheSheetWithItsPackageNameInstallsItsPack() {
        TestIconPacks.install("org.example.pack", "Test Pack",
            "<resources>${TestIconPacks.item("org.example.mail", "mail_icon")}</resources>", null, mapOf("mail_icon" to Color.GREEN))
        val home = TestIconPacks.openHome("org.example.mail" to "Mail")
        val host = home.appComponent()

        val intent = Intent(TestLauncher.app, ApplyIconPackActivity::class.java).putExtra("packageName", "org.example.pack")
        val sheet = Robolectric.buildActivity(ApplyIconPackActivity::class.java, intent).setup().get()
        TestLauncher.waitFor { "Test Pack" in TestIconPacks.texts(sheet) }
        TestIconPacks.tap(sheet, "Apply")

        assertEquals("org.example.pack", host.iconManager.iconPackPackage)
        assertTrue(sheet.isFinishing)
        assertTrue(shadowOf(sheet).nextStartedActivity.hasCategory(Intent.CATEGORY_HOME))
        assertTrue(TestLauncher.waitFor { TestIconPacks.centre(TestIconPacks.storedIcon(host, "org.example.mail")) == Color.GREEN })
    }
}
