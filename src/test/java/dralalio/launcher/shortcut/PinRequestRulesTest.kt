package dralalio.launcher.shortcut

import android.content.Intent
import android.content.pm.ShortcutInfo
import android.view.View
import dralalio.launcher.R
import dralalio.launcher.TestLauncher
import dralalio.launcher.ui.HomeUi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PinRequestRulesTest {
    private fun sheet(request: TestPinRequest) = Robolectric.buildActivity(AddItemActivity::class.java, request.intent()).setup().get()

    @Test
    fun cancelAndAnInvalidRequestAddNothingAndCloseTheSheet() {
        HomeUi.openHome()
        val shortcut = ShortcutInfo.Builder(TestLauncher.app, "call").setShortLabel("Call").setIntent(Intent(Intent.ACTION_DIAL)).build()

        val cancelled = TestPinRequest(shortcut, null)
        sheet(cancelled).apply {
            findViewById<View>(R.id.add_item_negative).performClick()
            assertTrue(isFinishing)
            assertNull(shadowOf(this).nextStartedActivity)
        }
        assertEquals(0, cancelled.acceptCount)

        // a request the app has withdrawn (no longer valid) is not accepted
        val withdrawn = TestPinRequest(shortcut, null).apply { withdrawn = true }
        sheet(withdrawn).apply {
            findViewById<View>(R.id.add_item_positive).performClick()
            assertTrue(isFinishing)
        }
        assertEquals(0, withdrawn.acceptCount)

        // an intent without a request closes at once
        val empty = Robolectric.buildActivity(AddItemActivity::class.java, Intent(TestLauncher.app, AddItemActivity::class.java)).setup().get()
        assertTrue(empty.isFinishing)
    }
}
