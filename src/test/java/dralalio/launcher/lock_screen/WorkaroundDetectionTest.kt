package dralalio.launcher.lock_screen

import android.content.pm.PackageInfo
import android.os.Build
import android.preference.PreferenceManager
import dralalio.launcher.TestLauncher
import dralalio.launcher.core.LauncherApplication
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class WorkaroundDetectionTest {
    @Test
    @Suppress("DEPRECATION")
    fun onAnAndroidWithoutTheAccessibilityLockTheWorkaroundFollowsTheRootAppsOrTheEnabledAction() {
        // An Android 8.1 device: the lock service can't lock (GLOBAL_ACTION_LOCK_SCREEN came with Android 9).
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 27)
        assertEquals(false, LockScreenManager.isRootAvailable)
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
        val prefs = PreferenceManager.getDefaultSharedPreferences(TestLauncher.app)
        prefs.edit().putInt("dralalio.launcher.key.BOOT_STATE", 1).putInt("dralalio.launcher.key.VERSION_NAME", 430).commit()
        val manager = LauncherApplication.getOrCreateComponent(TestLauncher.app).lockScreenManager
        val packages = shadowOf(TestLauncher.app.packageManager)
        fun detect(): Boolean {
            runBlocking { manager.determineUseWorkaroundAutomatically() }
            assertEquals(manager.isAvailable(), prefs.getBoolean("dralalio.launcher.key.USE_LOCK_SCREEN_WORKAROUND", false))
            return manager.isAvailable()
        }

        assertEquals(false, detect())
        packages.installPackage(PackageInfo().apply { packageName = "com.topjohnwu.magisk" })
        assertEquals(true, detect())
        packages.deletePackage("com.topjohnwu.magisk")
        assertEquals(false, detect())
        prefs.edit().putBoolean("dralalio.launcher.key.LOCK_SCREEN_ACTION_ENABLED", true).commit()
        assertEquals(true, detect())
    }
}
