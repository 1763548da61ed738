package dralalio.launcher.core

import android.preference.PreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class VersionUpgradeTest {
    @Test
    fun storedVersionBelow430MigratesTheKeysByVersionAndWrites430() {
        val app = RuntimeEnvironment.getApplication()
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putInt("dralalio.launcher.key.BOOT_STATE", 1)
            .putInt("dralalio.launcher.key.VERSION_NAME", 280)
            .putBoolean("dralalio.launcher.key.LIMIT_MOST_USED_APPS", true)
            .putBoolean("dralalio.launcher.key.WEATHER_ALLOW_LEGACY", true)
            .commit()

        val prefs = LauncherApplication.getOrCreateComponent(app).preferences
        val deadline = System.currentTimeMillis() + 20_000
        while (prefs.getInt("dralalio.launcher.key.VERSION_NAME", 0) != 430 && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(50)
        }

        assertEquals(430, prefs.getInt("dralalio.launcher.key.VERSION_NAME", 0))
        assertFalse(prefs.getBoolean("dralalio.launcher.key.SHOW_MOST_USED_APPS", true))
        assertFalse(prefs.contains("dralalio.launcher.key.LIMIT_MOST_USED_APPS"))
        assertFalse(prefs.contains("dralalio.launcher.key.WEATHER_ALLOW_LEGACY"))
    }
}
