package dralalio.launcher.contextual

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.content.pm.PermissionInfo
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.purchase.ContextualProfilesDialog
import app.purchase.InfoHsiInterface
import dralalio.launcher.TestLauncher
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.ui.HomeActivity
import dralalio.launcher.ui.HomeUi
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** A set-up launcher with apps and Tasker installed, as the profile tests need it. */
object ProfileTesting {
    const val TASKER = "net.dinglisch.android.taskerm"

    fun startWithApps(vararg apps: Pair<String, String>): LauncherHost {
        val all = arrayOf(TASKER to "Tasker", *apps)
        TestLauncher.installApps(*all)
        // The user went through the first start (it stores the apps the system lists); home goes behind Tasker.
        val home = HomeUi.openHomeController()
        val host = home.get().appComponent()
        home.pause().stop()
        // Tasker declares the permission that its plug-ins need.
        shadowOf(TestLauncher.app.packageManager).addPermissionInfo(
            PermissionInfo().apply { name = "net.dinglisch.android.tasker.PERMISSION_RUN_TASKS"; packageName = TASKER }
        )
        assertTrue(TestLauncher.waitFor { host.itemModel.getItems().size == all.size })
        assertTrue(TestLauncher.waitFor { host.localePlugin.isAnyPluginInstalled })
        return host
    }

    /** Tasker applies the setting: the profile [uuid] with [components] is enabled or disabled (FIRE_SETTING). */
    fun fire(uuid: String, enable: Boolean, vararg components: String) = TestLauncher.app.sendBroadcast(
        Intent("com.twofortyfouram.locale.intent.action.FIRE_SETTING")
            .setClassName(TestLauncher.app, "dralalio.launcher.contextual.tasker.FireSettingReceiver")
            .putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", Bundle().apply {
                putString("uuid", uuid)
                putBoolean("enable", enable)
                putStringArrayList("components", arrayListOf(*components))
            })
    )

    /** Tasker opens the launcher's setting editor [alias] (EnableProfileEditActivity or DisableProfileEditActivity). */
    fun edit(alias: String): ActivityController<HomeActivity> = Robolectric.buildActivity(HomeActivity::class.java,
        Intent("com.twofortyfouram.locale.intent.action.EDIT_SETTING")
            .setComponent(ComponentName(TestLauncher.app, "dralalio.launcher.contextual.tasker.$alias"))).setup()

    /** The rows of the profile list (ContextualProfilesDialog) shown over [activity], laid out; null: none shows. */
    fun profileRows(activity: Activity): List<View>? {
        fun find(view: View): RecyclerView? = (view as? RecyclerView)?.takeIf { it.adapter is ContextualProfilesDialog.ProfilesAdapter }
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
        val list = find(activity.window.decorView) ?: return null
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /** The labels of the rows the home list shows. */
    fun homeLabels(host: LauncherHost): List<String> =
        host.homeController.getAdapter().getItems().mapNotNull { (it as? InfoHsiInterface)?.getInfo()?.label }
}
