package dralalio.launcher.onboarding

import app.purchase.ScreenType
import dralalio.launcher.ui.HomeUi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FirstStartDoneTest {
    @Test
    fun getStartedEndsTheFirstStartAndStoresItsState() {
        val activity = HomeUi.openHome()
        val host = activity.appComponent()

        assertEquals(1, host.preferences.getInt("dralalio.launcher.key.BOOT_STATE", 0))
        assertEquals(430, host.preferences.getInt("dralalio.launcher.key.CHANGELOG_VERSION_CODE", 0))
        assertNull(activity.getDialog())
        assertEquals(ScreenType.HOME, host.homeController.getScreenState())
    }
}
