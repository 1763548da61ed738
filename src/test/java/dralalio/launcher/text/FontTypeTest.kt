package dralalio.launcher.text

import android.graphics.Typeface
import android.widget.TextView
import dralalio.launcher.TestLauncher
import dralalio.launcher.settings.SettingsViews
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FontTypeTest {
    @Test
    fun robotoIsTheTypefaceOfInflatedAndCustomTextViews() {
        @Suppress("DEPRECATION")
        android.preference.PreferenceManager.getDefaultSharedPreferences(TestLauncher.app).edit().putInt("dralalio.launcher.key.FONT_TYPE", 3).commit()
        val home = SettingsViews.openHome()
        val fonts = home.appComponent().fontManager.fontSet
        val settings = SettingsViews.openSettings(home)
        val regular = fonts.selectTypeface(false, false)
        assertNotSame(Typeface.DEFAULT, regular)

        val texts = SettingsViews.all(SettingsViews.list(settings)).filterIsInstance<TextView>().toList()
        assertTrue(texts.isNotEmpty())
        texts.forEach { assertTrue(it.text.toString(), it.typeface === regular || it.typeface === fonts.selectTypeface(false, true)) }
        assertSame(regular, CustomTextView(settings).typeface)
    }
}
