package dralalio.launcher

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.IncrementalStatesInfo
import android.content.pm.LauncherActivityInfo
import android.content.pm.LauncherActivityInfoInternal
import android.content.pm.LauncherApps
import android.os.Process
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** Test helpers: apps the system lists for the launcher, and waiting for the launcher's background work. */
object TestLauncher {
    val app: Application get() = RuntimeEnvironment.getApplication()

    /** A launcher activity as the system lists it for the current user. */
    fun launcherActivity(pkg: String, label: String): LauncherActivityInfo {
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

    /** Registers launcher activities (package to label) with LauncherApps and the package manager. */
    fun installApps(vararg apps: Pair<String, String>): List<LauncherActivityInfo> {
        val launcherApps = shadowOf(app.getSystemService(LauncherApps::class.java))
        return apps.map { (pkg, label) ->
            launcherActivity(pkg, label).also { launcherApps.addActivity(Process.myUserHandle(), it) }
        }
    }

    /** The intent the system sends to open the home screen. */
    fun homeIntent(): Intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)

    /** Runs the main looper and waits (up to [seconds]) until [done] holds; returns its last answer. */
    fun waitFor(seconds: Int = 20, done: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + seconds * 1000L
        while (System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            if (done()) return true
            Thread.sleep(50)
        }
        return done()
    }

    /** The first shown TextView under [root] whose text is [text]. */
    fun shownText(root: View, text: CharSequence, ignoreCase: Boolean = false): TextView? {
        if (root is TextView && root.isShown && root.text.toString().equals(text.toString(), ignoreCase)) return root
        val group = root as? ViewGroup ?: return null
        return (0 until group.childCount).firstNotNullOfOrNull { shownText(group.getChildAt(it), text, ignoreCase) }
    }
}
