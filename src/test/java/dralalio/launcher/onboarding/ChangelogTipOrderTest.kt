package dralalio.launcher.onboarding

import android.preference.PreferenceManager
import android.view.View
import app.purchase.ActionItem2
import app.purchase.PromptType
import com.airbnb.lottie.LottieAnimationView
import dralalio.launcher.R
import dralalio.launcher.TestLauncher
import dralalio.launcher.dialog.DialogContentView
import dralalio.launcher.ui.HomeUi
import dralalio.launcher.settings.SettingsViews
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChangelogTipOrderTest {
    @Test
    fun tipsComeOldestFirstAndEachDismissalStoresItsVersion() {
        @Suppress("DEPRECATION")
        PreferenceManager.getDefaultSharedPreferences(TestLauncher.app).edit()
            .putInt("dralalio.launcher.key.CHANGELOG_VERSION_CODE", 50).commit()
        val activity = SettingsViews.openHome()
        val host = activity.appComponent()
        val code = { host.preferences.getInt("dralalio.launcher.key.CHANGELOG_VERSION_CODE", 0) }
        for ((title, stored) in listOf(R.string.licensing_dialog_title to 100, R.string.v420_changelog_title to 430)) {
            assertTrue(TestLauncher.waitFor { host.eventBus.items.any { it.type == PromptType.CHANGELOG } })
            val prompt = host.eventBus.items.first { it.type == PromptType.CHANGELOG }
            val card = prompt.provider.createItem(prompt.type, ActionItem2.SignatureKey(host, prompt))
            assertEquals(title, card.titleRes)
            card.onClick!!.invoke(card, activity.window.decorView)
            assertTrue(HomeUi.advanceUntil { activity.getDialog() is DialogContentView })
            val dialog = activity.getDialog() as DialogContentView
            val animation = dialog.rootView.findViewById<LottieAnimationView>(R.id.deploymentStatusAnimation)
            assertTrue(HomeUi.advanceUntil { animation.composition != null })
            dialog.rootView.findViewById<View>(R.id.moveAll).performClick()
            assertEquals(stored, code())
            assertTrue(HomeUi.advanceUntil { activity.getDialog() == null })
        }
    }
}
