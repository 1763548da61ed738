package dralalio.launcher.calendar

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.purchase.ActionItem2
import app.purchase.PromptType
import app.purchase.isPending
import dralalio.launcher.R
import dralalio.launcher.TestLauncher
import dralalio.launcher.purchase.ui.PurchaseProActivity
import dralalio.launcher.ui.HomeUi
import dralalio.launcher.weather.WeatherTesting
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeEventsDialogTest {
    @Test
    fun unpaidTheDialogOffersProPaidItsCardTurnsTheEventsOnAndHomeShowsTheNextEvent() {
        installCalendar()
        calendar(1, "Work", "ann")
        val begin = System.currentTimeMillis() + 2 * HOUR
        event(2, "Standup", begin, begin + HOUR)
        val activity = HomeUi.openHome()
        val host = activity.appComponent()
        val button = { text: Int ->
            assertTrue(HomeUi.advanceUntil { activity.getDialog() != null })
            HomeUi.advance(1000)
            assertNotNull(TestLauncher.shownText(dialogView(activity), activity.getString(R.string.home_events_dialog_message)))
            TestLauncher.shownText(dialogView(activity), activity.getString(text))!!.performClick()
        }

        // unpaid: no card (a Pro onboarding step); the dialog's button opens the Pro screen
        val card = { host.eventBus.items.singleOrNull { it.type == PromptType.PRO_ONBOARDING_CALENDAR } }
        assertNull(card())
        host.calendarManager.showHomeEventsDialog()
        button(R.string.och_purchase)
        assertTrue(HomeUi.advanceUntil { shadowOf(TestLauncher.app).nextStartedActivity?.component?.className == PurchaseProActivity::class.java.name })

        // paid: the card's dialog turns the events on and ends the step; home's clock card shows the event
        WeatherTesting.confirmPurchase(host)
        assertTrue(HomeUi.advanceUntil { card() != null })
        val item = card()!!.provider.createItem(card()!!.type, ActionItem2.SignatureKey(host, card()!!))
        item.onClick!!(item, activity.window.decorView)
        button(R.string.pro_onboarding_calendar_enable_features)
        assertTrue(HomeUi.advanceUntil { !host.onboardingTasks.isPending(1L) && card() == null })
        val line = "Standup · " + host.clockWidget.formatTime(begin)
        val clock = { activity.findViewById<RecyclerView>(R.id.page_recycler).getChildAt(0) }
        assertTrue(HomeUi.advanceUntil { TestLauncher.shownText(clock(), line) != null })
    }
}
