package dralalio.launcher.onboarding

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.provider.Settings
import androidx.recyclerview.widget.RecyclerView
import app.purchase.ActionItem2
import app.purchase.PromptType
import dralalio.launcher.R
import dralalio.launcher.TestLauncher
import dralalio.launcher.settings.SettingsViews
import dralalio.launcher.ui.HomeUi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DefaultLauncherCardTest {
    @Test
    fun setDefaultCardOpensHomeSettingsUpdateCardFollowsRemoteConfig() {
        val other = ComponentName("org.example.otherhome", "org.example.otherhome.Home")
        val pm = shadowOf(TestLauncher.app.packageManager)
        pm.addActivityIfNotPresent(other)
        pm.addIntentFilterForActivity(other, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_HOME); addCategory(Intent.CATEGORY_DEFAULT); priority = 1000 })
        val activity = SettingsViews.openHome()
        val host = activity.appComponent()
        val prompts = { host.eventBus.items.map { it.type } }
        assertTrue(TestLauncher.waitFor { PromptType.SET_DEFAULT_LAUNCHER in prompts() })
        assertFalse(PromptType.UPDATE_LAUNCHER in prompts())

        // the card on home shows its action button, which opens the home settings
        val list = activity.findViewById<RecyclerView>(R.id.page_recycler)
        val action = { TestLauncher.shownText(list, activity.getString(R.string.set_default_prompt_action)) }
        assertTrue(HomeUi.advanceUntil {
            list.scrollToPosition(host.homeController.getAdapter().getItems().indexOfFirst { (it as? ActionItem2)?.promptType == PromptType.SET_DEFAULT_LAUNCHER })
            action() != null
        })
        action()!!.performClick()
        assertEquals(Settings.ACTION_HOME_SETTINGS, shadowOf(activity).nextStartedActivity.action)

        host.remoteConfig.activate(mapOf("min_version" to 431L))
        assertTrue(PromptType.UPDATE_LAUNCHER in prompts())
    }
}
