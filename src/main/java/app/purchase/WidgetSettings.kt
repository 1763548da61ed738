package app.purchase

import de.Maxr1998.modernpreferences.PreferenceScreen
import dralalio.launcher.core.LauncherHost

/**
 * The widget settings: a child screen of AtAGlanceSettingsScreen that shows no rows of its own (the widget menu
 * holds the widget's choices), and [clockWidget], the clock card's setting that BootManager's upgrade reads
 * (`host.widgetSettings`).
 */
class WidgetSettings(host: LauncherHost) : KeyScreenBase(host, "KEY_SCREEN_WIDGET_SETTINGS") {

    override val title: String? = null

    /** Whether home shows the clock card (pref SHOW_CLOCK, the at-a-glance screen's switch). */
    inner class ClockWidgetSetting {
        val isEnabled: Boolean get() = prefs.getBoolean("dralalio.launcher.key.SHOW_CLOCK", true)
    }

    val clockWidget = ClockWidgetSetting()

    override fun createItem(builder: PreferenceScreen.Builder): PreferenceScreen =
        PreferenceScreen.Builder(builder, key).build()
}
