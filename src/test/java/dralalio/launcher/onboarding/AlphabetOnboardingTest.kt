package dralalio.launcher.onboarding

import android.view.View
import app.purchase.ActionItem2
import app.purchase.AlphabetOnboardingDialog
import app.purchase.PromptType
import dralalio.launcher.R
import dralalio.launcher.ui.HomeUi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AlphabetOnboardingTest {
    @Test
    fun alphabetCardPulsesBothHandlesOnceAndCloses() {
        val activity = HomeUi.openHome()
        val host = activity.appComponent()
        fun tap(type: PromptType) {
            val prompt = host.eventBus.items.first { it.type == type }
            val card = prompt.provider.createItem(type, ActionItem2.SignatureKey(host, prompt))
            card.onClick!!.invoke(card, activity.window.decorView)
        }
        tap(PromptType.ONBOARDING_BUNDLE)
        tap(PromptType.LEFT_ALPHABET_ONBOARDING)

        val dialog = activity.getDialog() as AlphabetOnboardingDialog
        val indicators = listOf(R.id.alphabet_indicator_left, R.id.alphabet_indicator_right).map { dialog.rootView.findViewById<View>(it) }
        val grown = mutableSetOf<View>()
        assertTrue(HomeUi.advanceUntil(10) {
            indicators.filter { it.scaleX > 0.9f }.forEach { grown.add(it) }
            activity.getDialog() == null
        })
        assertEquals(indicators.toSet(), grown)
        indicators.forEach { assertEquals(0f, it.scaleX) }
        assertNull(dialog.rootView.parent)
        assertFalse(host.onboardingManager.shouldShow(PromptType.LEFT_ALPHABET_ONBOARDING))
        assertTrue(host.eventBus.items.none { it.type == PromptType.LEFT_ALPHABET_ONBOARDING }) // its card went
    }
}
