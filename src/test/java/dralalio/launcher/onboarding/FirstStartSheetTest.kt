package dralalio.launcher.onboarding

import android.content.Intent
import android.net.Uri
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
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
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FirstStartSheetTest {
    @Test
    fun thePrivacyPolicyLinkOpensThePolicyAndBackLeavesTheReadySheetOpen() {
        val activity = Robolectric.buildActivity(HomeActivity::class.java, TestLauncher.homeIntent()).setup().get()
        assertTrue(HomeUi.advanceUntil { activity.findViewById<View>(R.id.primary_action_button)?.hasOnClickListeners() == true })

        // the "Privacy Policy" link under the button
        val legal = activity.findViewById<TextView>(R.id.text_under_button)
        val at = legal.text.indexOf(activity.getString(R.string.get_started_terms_of_service_and_privacy_policy)) + 1
        (legal.text as Spanned).getSpans(at, at, ClickableSpan::class.java).single().onClick(legal)
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(Uri.parse(activity.getString(R.string.privacy_link)), opened.data)

        // "Get started", then BACK on the "ready" sheet: it stays until its button ends the onboarding
        activity.findViewById<View>(R.id.primary_action_button).performClick()
        assertTrue(HomeUi.advanceUntil { activity.getDialog() is DialogContentView })
        activity.onBackPressed()
        HomeUi.advance(500)
        (activity.getDialog() as DialogContentView).rootView.findViewById<View>(R.id.moveOne).performClick()
        assertTrue(HomeUi.advanceUntil { activity.getDialog() == null })
        assertEquals(1, activity.appComponent().preferences.getInt("dralalio.launcher.key.BOOT_STATE", 0))
    }
}
