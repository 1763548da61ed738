package app.purchase

import de.Maxr1998.modernpreferences.PreferenceScreen
import de.Maxr1998.modernpreferences.preferences.SwitchPreference
import dralalio.launcher.R
import dralalio.launcher.core.LauncherHost

/**
 * The widget rows of the at-a-glance section (a child screen of AtAGlanceSettingsScreen): whether the home screen
 * shows its widget in place of the clock (pref SWAP_CLOCK_WITH_WIDGET, also switched by the clock's swap dialog).
 */
class WidgetSettings(host: LauncherHost) : KeyScreenBase(host, "KEY_SCREEN_WIDGET_SETTINGS") {

    override val title: String? = null

    override fun createItem(builder: PreferenceScreen.Builder): PreferenceScreen {
        val screen = PreferenceScreen.Builder(builder, key)
            .setTitleRes(R.string.widget_settings_title)
            .setSummaryRes(R.string.widget_settings_summary)
            .setCollapsible(true)

        screen.addItem(SwitchPreference("dralalio.launcher.key.SWAP_CLOCK_WITH_WIDGET").apply {
            defaultValue = false
            setTitleRes(R.string.swap_clock_with_widget)
            summaryOnRes = R.string.swap_clock_with_widget_summary
        })

        return screen.build().also { builder.addItem(it) }
    }
}
