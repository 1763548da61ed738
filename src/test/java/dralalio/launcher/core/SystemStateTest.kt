package dralalio.launcher.core

import android.preference.PreferenceManager
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class SystemStateTest {
    @Test
    fun aChangedSystemStateReinitialisesTheLabelsAndIsStored() {
        val app = RuntimeEnvironment.getApplication()
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putInt("dralalio.launcher.key.BOOT_STATE", 1)
            .putInt("dralalio.launcher.key.VERSION_NAME", 430)
            .putString("dralalio.launcher.key.SYSTEM_STATE", "de-DE-4.2.0-33-1")
            .commit()

        val host = LauncherApplication.getOrCreateComponent(app)
        val deadline = System.currentTimeMillis() + 20_000
        while (SystemStateStore(host).isStateChanged() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(50)
        }

        assertFalse(SystemStateStore(host).isStateChanged())
    }
}
