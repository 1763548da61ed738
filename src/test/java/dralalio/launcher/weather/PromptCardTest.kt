package dralalio.launcher.weather

import android.Manifest
import android.view.View
import app.purchase.ActionItem2
import app.purchase.PromptType.ENTER_LOCATION
import dralalio.launcher.R
import dralalio.launcher.TestLauncher
import dralalio.launcher.purchase.ui.PurchaseProActivity
import dralalio.launcher.ui.HomeUi
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PromptCardTest {
    @Test
    fun withNoPlaceTheEnterCityCardShowsAndOpensTheLockedLocationChoice() {
        val app = TestLauncher.app
        val activity = HomeUi.openHome()
        val host = activity.appComponent()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        WeatherTesting.online()
        host.preferences.edit().putBoolean("dralalio.launcher.key.WEATHER_ENABLED", true).commit()
        HomeUi.advance(500)
        assertNull(host.atAGlanceManager.info.weather)

        WeatherTesting.behindTheProCheck(host)
        assertTrue(HomeUi.advanceUntil { host.eventBus.items.any { it.type == ENTER_LOCATION } })
        val card = host.eventBus.items.single { it.type == ENTER_LOCATION }.provider.createItem(ENTER_LOCATION, ActionItem2.SignatureKey(host, ENTER_LOCATION))
        assertEquals(R.string.enter_city to R.drawable.ic_pin_drop, card.titleRes to card.iconResId)

        // unpaid, the Pro screen opens, not the location choice
        card.onClick!!(card, View(activity))
        HomeUi.advance(1000)
        assertEquals(PurchaseProActivity::class.java.name, shadowOf(app).nextStartedActivity?.component?.className)
    }
}
