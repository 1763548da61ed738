package dralalio.launcher.weather

import android.Manifest
import android.view.View
import app.purchase.ActionItem2
import app.purchase.PromptType
import dralalio.launcher.R
import dralalio.launcher.TestLauncher
import dralalio.launcher.purchase.ui.PurchaseProActivity
import dralalio.launcher.ui.HomeUi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PromptCardTest {
    @Test
    fun withNoPlaceTheEnterCityCardShowsAndTheLocationChoiceItOpensStaysLockedWhileUnpaid() {
        val app = TestLauncher.app
        val activity = HomeUi.openHome()
        val host = activity.appComponent()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        WeatherTesting.online()
        host.preferences.edit().putBoolean("dralalio.launcher.key.WEATHER_ENABLED", true).commit()
        HomeUi.advance(500)
        assertNull(host.atAGlanceManager.info.weather)

        WeatherTesting.behindTheProCheck(host)
        assertTrue(HomeUi.advanceUntil { host.eventBus.items.any { it.type == PromptType.ENTER_LOCATION } })
        val prompt = host.eventBus.items.single { it.type == PromptType.ENTER_LOCATION }
        val card = prompt.provider.createItem(prompt.type, ActionItem2.SignatureKey(host, prompt.type))
        assertEquals(R.string.enter_city, card.titleRes)
        assertEquals(R.drawable.ic_pin_drop, card.iconResId)

        // the location choice is Pro: unpaid, the Pro screen opens in its place
        card.onClick!!(card, View(activity))
        HomeUi.advance(1000)
        assertNull(TestLauncher.shownText(activity.window.decorView, app.getText(R.string.settings_item_location_fixed)))
        assertEquals(PurchaseProActivity::class.java.name, shadowOf(app).nextStartedActivity?.component?.className)
    }
}
