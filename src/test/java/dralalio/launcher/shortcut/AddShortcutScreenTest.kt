package dralalio.launcher.shortcut

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.LauncherApps
import android.os.Process
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.TestLauncher
import dralalio.launcher.settings.SettingsViews
import dralalio.launcher.ui.HomeUi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AddShortcutScreenTest {
    @Test
    fun addShortcutListsEveryAppsShortcutsAndChoosingOnePinsWhatItsConfigActivityMakes() {
        TestLauncher.installApps("a.example.app" to "a.example.app")
        val launcherApps = shadowOf(TestLauncher.app.getSystemService(LauncherApps::class.java))
        for (pkg in listOf("a.example.app", "b.example.app")) {
            launcherApps.addShortcutConfigActivity(Process.myUserHandle(), TestLauncher.launcherActivity(pkg, pkg))
            shadowOf(TestLauncher.app.packageManager).installPackage(android.content.pm.PackageInfo().apply {
                packageName = pkg; applicationInfo = ApplicationInfo().apply { packageName = pkg }
            })
        }
        val activity = HomeUi.openHome()
        val list = activity.findViewById<RecyclerView>(R.id.page_recycler)

        // Settings › Features › Add shortcut shows every app's config shortcuts on the home list
        val settings = SettingsViews.openSettings(activity)
        SettingsViews.clickRow(settings, settings.getString(R.string.features))
        SettingsViews.clickRow(settings, settings.getString(R.string.add_shortcut_action))
        // (under Robolectric the labels are package names: each app's header, then its shortcut)
        fun rows(pkg: String) = (0 until list.childCount).map { list.getChildAt(it) }.filter { TestLauncher.shownText(it, pkg) != null }
        assertTrue(HomeUi.advanceUntil { rows("b.example.app").size == 2 })
        assertEquals(2, rows("a.example.app").size)

        // the settings closed, home is in front again: choosing one starts that app's config activity for a result
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity)
        while (shadowOf(activity).nextStartedActivityForResult != null) Unit // (the settings' own start)
        rows("a.example.app")[1].performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CREATE_SHORTCUT, started.intent.action)
        assertEquals("a.example.app", started.intent.component?.packageName)
        assertEquals(ShortcutModels.REQUEST_CREATE_SHORTCUT, started.requestCode)

        // its result, a pin request for the shortcut the app made, is accepted
        val request = TestPinRequest(TestShortcuts.shortcut("a.example.app", "made", "Made", 0), null)
        shadowOf(activity).receiveResult(started.intent, android.app.Activity.RESULT_OK, request.intent())
        assertEquals(1, request.acceptCount)
    }
}
