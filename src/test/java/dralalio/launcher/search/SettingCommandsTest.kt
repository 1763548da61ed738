package dralalio.launcher.search

import android.preference.PreferenceManager
import dralalio.launcher.TestLauncher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingCommandsTest {
    private val bulb = "\uD83D\uDCA1"

    @Test
    fun typedCommandsSwitchTheirSettingsAndUnknownOnesChangeNothing() {
        SearchFixtures.installApps("org.example.mail" to "Mail")
        val activity = SearchFixtures.openHome(1)
        val host = activity.appComponent()
        val prefs = host.preferences
        prefs.edit().putString("dralalio.launcher.key.WEATHER_LOCATION_NAME", "Lisboa")
            .putFloat("dralalio.launcher.key.WEATHER_LOCATION_LAT", 38.7f).commit()
        SearchFixtures.openSearch(activity)

        assertEquals(bulb, SearchFixtures.runCommand(activity, "/roundicons"))
        assertTrue(host.iconManager.useRoundIcons)
        assertEquals(bulb, SearchFixtures.runCommand(activity, "/Round Icon")) // lower-cased, spaces dropped
        assertFalse(host.iconManager.useRoundIcons)

        assertEquals(bulb, SearchFixtures.runCommand(activity, "/legacycalendar"))
        assertTrue(prefs.getBoolean("dralalio.launcher.key.CALENDAR_OPEN_DIRECTLY", false))
        assertEquals(bulb, SearchFixtures.runCommand(activity, "/suppresssetlauncherprompt"))
        assertTrue(host.updateChecker.isSuppressLauncherPrompt())

        assertEquals(bulb, SearchFixtures.runCommand(activity, "/clearlocation"))
        assertNull(prefs.getString("dralalio.launcher.key.WEATHER_LOCATION_NAME", null))
        assertEquals(-1f, prefs.getFloat("dralalio.launcher.key.WEATHER_LOCATION_LAT", 0f))

        val before = PreferenceManager.getDefaultSharedPreferences(TestLauncher.app).all.toString() + prefs.all
        assertEquals(null, SearchFixtures.runCommand(activity, "/nosuchcommand"))
        assertEquals(null, SearchFixtures.runCommand(activity, "/folder"))
        assertEquals(before, PreferenceManager.getDefaultSharedPreferences(TestLauncher.app).all.toString() + prefs.all)
    }
}
