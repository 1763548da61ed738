package dralalio.launcher.ui

import android.view.View
import androidx.core.content.edit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StatusBarPreferenceTest {
    @Test
    fun hideStatusBarIsProOnlySoUnpaidTheStatusBarStaysShown() {
        val activity = HomeUi.openHome()
        val host = activity.appComponent()
        assertFalse(host.purchaseModel.getPurchaseState().isPremium())

        host.preferences.edit { putBoolean("dralalio.launcher.key.HIDE_STATUS_BAR", true) }
        HomeUi.advance(200)

        assertFalse(activity.isImmersiveMode())
        assertEquals(0, activity.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_FULLSCREEN)
    }
}
