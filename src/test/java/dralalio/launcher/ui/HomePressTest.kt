package dralalio.launcher.ui

import app.purchase.ScreenType
import dralalio.launcher.TestLauncher
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomePressTest {
    @Test
    fun homePressBringsTheHomeScreenBack() {
        val home = HomeUi.openHomeController()
        val activity = home.get()
        val controller = activity.appComponent().homeController
        activity.onWindowFocusChanged(true)

        controller.showFab()
        home.newIntent(TestLauncher.homeIntent())
        assertEquals(ScreenType.HOME, controller.getScreenState())

        // on the home screen itself the press keeps it (and scrolls its list back to the top)
        home.newIntent(TestLauncher.homeIntent())
        assertEquals(ScreenType.HOME, controller.getScreenState())
    }
}
