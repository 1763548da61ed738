package dralalio.launcher.onboarding

import android.preference.PreferenceManager
import app.purchase.ActionItem2
import app.purchase.PromptType
import com.airbnb.lottie.LottieAnimationView
import dralalio.launcher.R
import dralalio.launcher.TestLauncher
import dralalio.launcher.dialog.DialogContentView
import dralalio.launcher.ui.HomeActivity
import dralalio.launcher.ui.HomeUi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChangelogTipTest {
    @Test
    fun updateFromAnOldVersionOffersTheV420TipWhoseDialogPlaysItsAnimation() {
        @Suppress("DEPRECATION")
        PreferenceManager.getDefaultSharedPreferences(TestLauncher.app).edit()
            .putInt("dralalio.launcher.key.BOOT_STATE", 1)
            .putInt("dralalio.launcher.key.VERSION_NAME", 415)
            .putInt("dralalio.launcher.key.CHANGELOG_VERSION_CODE", 401)
            .commit()
        val activity = Robolectric.buildActivity(HomeActivity::class.java, TestLauncher.homeIntent()).setup().get()
        val host = activity.appComponent()
        assertTrue(TestLauncher.waitFor { host.eventBus.items.any { it.type == PromptType.CHANGELOG } })

        val prompt = host.eventBus.items.first { it.type == PromptType.CHANGELOG }
        val card = prompt.provider.createItem(prompt.type, ActionItem2.SignatureKey(host, prompt))
        assertEquals(R.string.v420_changelog_title, card.titleRes)
        card.onClick!!.invoke(card, activity.window.decorView)
        assertTrue(HomeUi.advanceUntil { activity.getDialog() is DialogContentView })
        val dialog = activity.getDialog() as DialogContentView
        val animation = dialog.rootView.findViewById<LottieAnimationView>(R.id.deploymentStatusAnimation)
        assertTrue(HomeUi.advanceUntil { animation.composition != null })
        assertTrue(animation.composition!!.layers.isNotEmpty()) // the animation draws something

        dialog.rootView.findViewById<android.view.View>(R.id.moveAll).performClick()
        assertEquals(430, host.preferences.getInt("dralalio.launcher.key.CHANGELOG_VERSION_CODE", 0))
    }
}
