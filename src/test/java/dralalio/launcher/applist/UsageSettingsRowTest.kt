package dralalio.launcher.applist

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.provider.Settings
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.TestLauncher
import dralalio.launcher.home.HomeAfterFirstStart
import dralalio.launcher.icon.TestIconPacks
import dralalio.launcher.ui.HomeUi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UsageSettingsRowTest {
    @Test
    fun theSheetsUsageSettingsRowOpensTheSystemsUsageSettingsOfTheApp() {
        // the system's settings app, which handles ACTION_APP_USAGE_SETTINGS
        val system = ApplicationInfo().apply { packageName = "com.android.settings"; flags = ApplicationInfo.FLAG_SYSTEM }
        val usage = ActivityInfo().apply { packageName = system.packageName; name = "com.android.settings.AppUsage"; applicationInfo = system; exported = true }
        val pm = shadowOf(TestLauncher.app.packageManager)
        pm.installPackage(PackageInfo().apply { packageName = system.packageName; applicationInfo = system; activities = arrayOf(usage) })
        pm.addResolveInfoForIntent(Intent(Settings.ACTION_APP_USAGE_SETTINGS), ResolveInfo().apply { activityInfo = usage })
        TestLauncher.installApps("a.example.app" to "a.example.app")
        val activity = HomeUi.openHome()
        val list = activity.findViewById<RecyclerView>(R.id.page_recycler)

        HomeAfterFirstStart.rowWithText(list, "a.example.app")!!.performLongClick()
        HomeUi.advance(300)
        TestIconPacks.tap(activity, activity.getString(R.string.details_more))
        HomeUi.advance(300)
        // the row is last: the sheet's list is scrolled to it
        val rows = activity.findViewById<RecyclerView>(R.id.item_details_home)
        rows.scrollToPosition(rows.adapter!!.itemCount - 1)
        HomeUi.advance(300)
        TestIconPacks.tap(activity, activity.getString(R.string.usage_stats))
        HomeUi.advance(300)
        TestIconPacks.tap(activity, activity.getString(R.string.usage_stats_dialog_button))

        val started = shadowOf(TestLauncher.app).nextStartedActivity
        assertTrue(started?.toString(), started?.action == Settings.ACTION_APP_USAGE_SETTINGS)
        assertEquals("a.example.app", started.getStringExtra(Intent.EXTRA_PACKAGE_NAME))
    }
}
