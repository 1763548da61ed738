package dralalio.launcher.calendar

import app.purchase.ActionItem2
import app.purchase.PromptType
import dralalio.launcher.R
import dralalio.launcher.TestLauncher
import dralalio.launcher.ui.HomeUi
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeEventsDialogTest {
    @Test
    fun showEventsOnHomeDialogEndsItsOnboardingStep() {
        val activity = HomeUi.openHome()
        val host = activity.appComponent()
        val prompt = host.eventBus.items.single { it.type == PromptType.PRO_ONBOARDING_CALENDAR }
        val item = prompt.provider.createItem(prompt.type, ActionItem2.SignatureKey(host, prompt))
        item.onClick!!(item, activity.window.decorView)
        assertTrue(HomeUi.advanceUntil { activity.getDialog() != null })
        HomeUi.advance(1000)
        assertNotNull(TestLauncher.shownText(dialogView(activity), activity.getString(R.string.home_events_dialog_message)))
        TestLauncher.shownText(dialogView(activity), activity.getString(R.string.och_purchase))!!.performClick()
        assertTrue(HomeUi.advanceUntil { !host.onboardingTasks.isPending(1L) })
        assertTrue(host.eventBus.items.none { it.type == PromptType.PRO_ONBOARDING_CALENDAR })
    }
}
