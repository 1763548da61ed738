package dralalio.launcher.onboarding

import android.content.pm.ApplicationInfo
import android.view.View
import app.purchase.ActionItem2
import app.purchase.OnboardingManager
import app.purchase.PromptType
import dralalio.launcher.TestLauncher
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.icon.TestIconPacks
import dralalio.launcher.ui.HomeUi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OnboardingCardsTest {
    @Test
    fun bundleCardBringsItsCardsAndEachMarksItsOwnFlag() {
        // the hidden apps' picker suggests the apps that came with the phone
        TestLauncher.installApps("a.example.app" to "a.example.app").single().applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM
        val activity = HomeUi.openHome()
        val host = activity.appComponent()
        assertEquals(listOf(PromptType.ONBOARDING_BUNDLE), onboardingPrompts(host))
        // its card on home shows its description under its title
        val description = activity.getString(dralalio.launcher.R.string.onboarding_bundle_description)
        val list = activity.findViewById<androidx.recyclerview.widget.RecyclerView>(dralalio.launcher.R.id.page_recycler)
        assertTrue(HomeUi.advanceUntil {
            list.scrollToPosition(host.homeController.getAdapter().getItems().indexOfFirst { (it as? ActionItem2)?.promptType == PromptType.ONBOARDING_BUNDLE })
            TestLauncher.shownText(list, description) != null
        })

        host.remoteConfig.activate(mapOf("onboarding_bundle_flags" to OnboardingManager.FLAGS_BUNDLE))
        click(host, PromptType.ONBOARDING_BUNDLE, activity.window.decorView)
        assertEquals(
            setOf(PromptType.HIDE_APPS_ONBOARDING, PromptType.NOTIFICATION_ONBOARDING, PromptType.LEFT_ALPHABET_ONBOARDING,
                PromptType.FAMILIARIZE_ONBOARDING, PromptType.SETTINGS_ONBOARDING),
            onboardingPrompts(host).toSet()
        )

        click(host, PromptType.FAMILIARIZE_ONBOARDING, activity.window.decorView)
        val manager = host.onboardingManager
        assertFalse(manager.shouldShow(PromptType.FAMILIARIZE_ONBOARDING))
        assertTrue(manager.shouldShow(PromptType.SETTINGS_ONBOARDING))

        // the hide-apps card opens the picker; once an app is hidden through it, the card goes
        click(host, PromptType.HIDE_APPS_ONBOARDING, activity.window.decorView)
        TestIconPacks.tap(activity, "a.example.app")
        assertFalse(PromptType.HIDE_APPS_ONBOARDING in onboardingPrompts(host))
    }

    private fun onboardingPrompts(host: LauncherHost) =
        host.eventBus.items.filter { it.provider === host.onboardingManager }.map { it.type }

    private fun click(host: LauncherHost, type: PromptType, view: View) {
        val prompt = host.eventBus.items.first { it.type == type }
        val card = prompt.provider.createItem(type, ActionItem2.SignatureKey(host, prompt))
        card.onClick!!.invoke(card, view)
        HomeUi.advance(300)
    }
}
