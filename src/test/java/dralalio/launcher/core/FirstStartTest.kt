package dralalio.launcher.core

import android.content.Context
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.IncrementalStatesInfo
import android.content.pm.LauncherActivityInfo
import android.content.pm.LauncherActivityInfoInternal
import android.content.pm.LauncherApps
import android.os.Process
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class FirstStartTest {
    private val app = RuntimeEnvironment.getApplication()

    /** A launcher activity as the system lists it for the current user. */
    private fun launcherActivity(pkg: String, label: String): LauncherActivityInfo {
        val info = ActivityInfo().apply {
            packageName = pkg
            name = "$pkg.Main"
            nonLocalizedLabel = label
            applicationInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label }
        }
        val internal = LauncherActivityInfoInternal(info, IncrementalStatesInfo(false, 1f, 0L), Process.myUserHandle())
        return LauncherActivityInfo::class.java.getDeclaredConstructor(Context::class.java, LauncherActivityInfoInternal::class.java)
            .apply { isAccessible = true }.newInstance(app, internal)
    }

    @Test
    fun firstStartWritesTheLauncherActivitiesOfEveryUserAsApps() {
        val launcherApps = shadowOf(app.getSystemService(LauncherApps::class.java))
        val activities = listOf(launcherActivity("org.example.mail", "Mail"), launcherActivity("org.example.camera", "Camera"))
        activities.forEach { launcherApps.addActivity(Process.myUserHandle(), it) }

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
