package dralalio.launcher.contextual

import android.app.Activity
import android.content.pm.PermissionInfo
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.purchase.ContextualProfilesDialog
import app.purchase.InfoHsiInterface
import dralalio.launcher.TestLauncher
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.core.LauncherHost
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/** A set-up launcher with apps and Tasker installed, as the profile tests need it. */
object ProfileTesting {
    const val TASKER = "net.dinglisch.android.taskerm"

    fun startWithApps(vararg apps: Pair<String, String>): LauncherHost {
        val all = arrayOf(TASKER to "Tasker", *apps)
        TestLauncher.installApps(*all)
        // The first start stores the apps the system lists.
        val host = LauncherApplication.getOrCreateComponent(TestLauncher.app)
        // Tasker declares the permission that its plug-ins need.
        shadowOf(TestLauncher.app.packageManager).addPermissionInfo(
            PermissionInfo().apply { name = "net.dinglisch.android.tasker.PERMISSION_RUN_TASKS"; packageName = TASKER }
        )
        assertTrue(TestLauncher.waitFor { host.itemModel.getItems().size == all.size })
        assertTrue(TestLauncher.waitFor { host.localePlugin.isAnyPluginInstalled })
        return host
    }

    /** The user is through the onboarding (OnboardingViewModel.finish): the home list is no longer locked. */
    fun finishOnboarding(host: LauncherHost) {
        host.homeController.setLocked(false)
        host.homeController.showHome()
    }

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
