package dralalio.launcher.text

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.TestLauncher
import dralalio.launcher.purchase.ui.PurchaseProActivity
import dralalio.launcher.settings.SettingsViews
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FontAddProTest {
    @Test
    fun unpaidAddFontOffersProInsteadOfTheFilePicker() {
        val settings = FontScreens.openChooser()
        val root = settings.window.decorView
        val chooser = generateSequence<View>(TestLauncher.shownText(root, FontScreens.HISTORY_FONT)) { it.parent as? View }
            .filterIsInstance<RecyclerView>().first()
        chooser.scrollToPosition(chooser.adapter!!.itemCount - 1) // the "Import font" button is the last row
        TestLauncher.waitFor(5) { TestLauncher.shownText(root, settings.getString(R.string.font_import)) != null }
        SettingsViews.clickText(root, settings.getString(R.string.font_import))
        assertTrue(TestLauncher.waitFor { TestLauncher.shownText(root, settings.getString(R.string.font_roboto)) == null })

        val help = settings.getString(R.string.font_import_help) + " " + settings.getString(R.string.font_help_link)
        assertEquals(help, root.findViewById<TextView>(R.id.message).text.toString())
        assertNull(TestLauncher.shownText(root, settings.getString(R.string.font_open_file)))
        val main = root.findViewById<TextView>(R.id.moveAll)
        assertTrue(main.text.toString(), main.text.startsWith("Upgrade to Pro"))

        main.performClick()
        val started = shadowOf(settings).nextStartedActivity ?: shadowOf(TestLauncher.app).nextStartedActivity
        assertEquals(PurchaseProActivity::class.java.name, started.component?.className)
        assertNull(shadowOf(settings).nextStartedActivity)
    }
}
