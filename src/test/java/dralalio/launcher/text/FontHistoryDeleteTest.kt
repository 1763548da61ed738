package dralalio.launcher.text

import android.view.View
import dralalio.launcher.R
import dralalio.launcher.TestLauncher
import dralalio.launcher.settings.SettingsViews
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FontHistoryDeleteTest {
    @Test
    fun longPressedHistoryFontIsDeletedAfterConfirmation() {
        val settings = FontScreens.openChooser()
        val root = settings.window.decorView
        fun shown(text: String) = TestLauncher.shownText(root, text) != null
        var row: View? = TestLauncher.shownText(root, FontScreens.HISTORY_FONT)
        while (row != null && !row.isLongClickable) row = row.parent as? View
        row!!.performLongClick()
        assertTrue(TestLauncher.waitFor { shown(settings.getString(R.string.font_delete_confirm)) && !shown(settings.getString(R.string.font_roboto)) })

        SettingsViews.clickText(root, FontScreens.HISTORY_FONT) // the confirmation's button names the font
        assertFalse(FontScreens.historyFile().exists())
        assertTrue(TestLauncher.waitFor { shown(settings.getString(R.string.font_roboto)) && !shown(FontScreens.HISTORY_FONT) })
        assertFalse(settings.isDestroyed)
    }
}
