package dralalio.launcher.text

import dralalio.launcher.R
import dralalio.launcher.TestLauncher
import dralalio.launcher.settings.SettingsActivity
import dralalio.launcher.settings.SettingsViews
import java.io.File

/** Opens the font chooser from the look settings, "Lobster" in its history. */
object FontScreens {
    const val HISTORY_FONT = "Lobster"

    fun historyFile(): File = File(TestLauncher.app.filesDir, "fonts/$HISTORY_FONT.ttf")

    fun openChooser(): SettingsActivity {
        historyFile().apply { parentFile!!.mkdirs() }.writeBytes(File("src/main/res/font/roboto_condensed_regular.ttf").readBytes())
        val settings = SettingsViews.openSettings(SettingsViews.openHome())
        SettingsViews.clickRow(settings, settings.getString(R.string.pref_title_look))
        SettingsViews.clickRow(settings, settings.getString(R.string.label_fonts))
        check(TestLauncher.waitFor { TestLauncher.shownText(settings.window.decorView, HISTORY_FONT) != null }) { "no font chooser" }
        return settings
    }
}
