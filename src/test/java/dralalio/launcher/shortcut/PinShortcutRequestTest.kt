package dralalio.launcher.shortcut

import android.content.Intent
import android.content.pm.ShortcutInfo
import dralalio.launcher.R
import dralalio.launcher.TestLauncher
import dralalio.launcher.ui.HomeUi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PinShortcutRequestTest {
    @Test
    fun anAppsPinShortcutRequestOpensTheSheetAndAddAcceptsIt() {
        HomeUi.openHome()
        val shortcut = ShortcutInfo.Builder(TestLauncher.app, "compose").setShortLabel("Compose mail")
            .setIntent(Intent(Intent.ACTION_SENDTO)).build()
        val request = TestPinRequest(shortcut, null)
        val intent = request.intent()
        assertEquals(AddItemActivity::class.java.name, TestLauncher.app.packageManager.resolveActivity(intent, 0)?.activityInfo?.name)

        val controller = Robolectric.buildActivity(AddItemActivity::class.java, intent).setup()
        val sheet = controller.get()
        assertNotNull(TestLauncher.shownText(sheet.window.decorView, "Compose mail"))
        sheet.findViewById<android.view.View>(R.id.add_item_positive).performClick()

        assertEquals(1, request.acceptCount)
        assertTrue(shadowOf(sheet).nextStartedActivity.hasCategory(Intent.CATEGORY_HOME))
        controller.pause()
        assertTrue(sheet.isFinishing)
    }
}
