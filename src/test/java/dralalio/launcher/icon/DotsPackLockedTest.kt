package dralalio.launcher.icon

import dralalio.launcher.R
import dralalio.launcher.TestLauncher
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DotsPackLockedTest {
    @Test
    fun choosingDotsWhileUnpaidShowsItsPreviewAndKeepsThePackOff() {
        val activity = TestIconPacks.openHome("org.example.mail" to "Mail")
        val host = activity.appComponent()
        host.iconPacks.showPicker()
        TestLauncher.waitFor(1) { false }

        TestIconPacks.tap(activity, "Dots")
        TestLauncher.waitFor(2) { false }

        // the preview sheet (apps drawn as dots) is shown, offering the purchase instead of Apply
        assertNotNull(activity.findViewById(R.id.icon_frame))
        assertTrue(TestIconPacks.texts(activity).toString(), "Apply" !in TestIconPacks.texts(activity))
        assertNull(host.iconManager.iconPackPackage)
    }
}
