package dralalio.launcher.onboarding

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.provider.Settings
import app.purchase.ActionItem2
import app.purchase.PromptType
import dralalio.launcher.TestLauncher
import dralalio.launcher.settings.SettingsViews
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

        val prompt = host.eventBus.items.first { it.type == PromptType.SET_DEFAULT_LAUNCHER }
        val card = prompt.provider.createItem(prompt.type, ActionItem2.SignatureKey(host, prompt))
        card.onClick!!.invoke(card, activity.window.decorView)
        assertEquals(Settings.ACTION_HOME_SETTINGS, shadowOf(activity).nextStartedActivity.action)

        host.remoteConfig.activate(mapOf("min_version" to 431L))
        assertTrue(PromptType.UPDATE_LAUNCHER in prompts())
    }
}
