package dralalio.launcher.core

import dralalio.launcher.TestLauncher
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class FirstStartTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun firstStartWritesTheLauncherActivitiesOfEveryUserAsApps() {
        val activities = TestLauncher.installApps("org.example.mail" to "Mail", "org.example.camera" to "Camera")

        val host = LauncherApplication.getOrCreateComponent(app)
        val apps = host.database.databaseAccess()
        var labels = emptyList<String>()
        val deadline = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(20)
        while (labels.size < 2 && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(50)
            labels = java.util.concurrent.Executors.newSingleThreadExecutor().submit<List<String>> { apps.getAllRecords().map { it.subtitle } }.get()
        }

        println("Launcher started: ${host.launcherPackageName} ${host.versionTag()}, database v${host.database.openHelper.readableDatabase.version}, apps stored: $labels")
        assertEquals(activities.map { it.label.toString() }.sorted(), labels.sorted())
    }
}
