package dralalio.launcher.core

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LauncherBootTest {
    @Test
    fun bootBuildsTheHostWithPreferencesConfigAndTheOpenDatabase() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is LauncherApplication)

        val host = LauncherApplication.getOrCreateComponent(app)

        assertSame(host, LauncherApplication.getOrCreateComponent(app))
        assertEquals(430, host.preferences.getInt("dralalio.launcher.key.VERSION_NAME", 0))
        assertEquals(47, host.database.openHelper.writableDatabase.version)
    }
}
