package dralalio.launcher.onboarding

import android.view.View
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
class FirstStartRecreateTest {
    @Test
    fun aRecreatedHomeShowsTheOnboardingSheetAgainUntilTheFirstStartEnds() {
        val controller = Robolectric.buildActivity(HomeActivity::class.java, TestLauncher.homeIntent()).setup()
        fun getStarted() = controller.get().findViewById<View>(R.id.primary_action_button)
        assertTrue(HomeUi.advanceUntil { getStarted()?.hasOnClickListeners() == true })

        // a rotation while "get started" shows: the new activity shows it again
        controller.recreate()
        assertTrue(HomeUi.advanceUntil { getStarted()?.hasOnClickListeners() == true })
        getStarted().performClick()
        assertTrue(HomeUi.advanceUntil { controller.get().getDialog() is DialogContentView })

        // and again while the "ready" sheet shows; its button ends the first start
        controller.recreate()
        assertTrue(HomeUi.advanceUntil { getStarted()?.hasOnClickListeners() == true })
        getStarted().performClick()
        assertTrue(HomeUi.advanceUntil { controller.get().getDialog() is DialogContentView })
        (controller.get().getDialog() as DialogContentView).rootView.findViewById<View>(R.id.moveOne).performClick()
        assertTrue(HomeUi.advanceUntil { controller.get().getDialog() == null })
        assertEquals(1, controller.get().appComponent().preferences.getInt("dralalio.launcher.key.BOOT_STATE", 0))
    }
}
