package dralalio.launcher.search

import android.view.View
import app.purchase.ScreenType
import dralalio.launcher.R
import dralalio.launcher.TestLauncher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OnboardingCommandTest {
    @Test
    fun theOnboardingCommandLocksHomeAndShowsTheFirstStartAgain() {
        SearchFixtures.installApps("org.example.mail" to "Mail")
        val activity = SearchFixtures.openHome(1)
        val home = activity.appComponent().homeController
        SearchFixtures.openSearch(activity)

        assertEquals("\uD83D\uDCA1", SearchFixtures.runCommand(activity, "/onboarding"))
        assertEquals(ScreenType.EMPTY, home.getScreenState())
        assertFalse(home.showHome())
        assertTrue(TestLauncher.waitFor(20) { activity.findViewById<View>(R.id.primary_action_button)?.isShown == true })
    }
}
