/*
 * Builds the collapsible, initially hidden settings screen for the at-a-glance area: nested widget
 * settings, weather, widget host, media player, clock, battery, calendars and moving the widget
 * onto the home screen. createItem fills a PreferenceScreen.Builder, adds the built screen to the
 * caller's builder and keeps the weather item in a field. When the weather-enabled preference
 * changes, onSharedPreferenceChanged recomputes that item's summary from the enabled flag and the
 * saved coordinates. Until createItem has run, the field is null and that refresh does nothing.
 */
package app.purchase

import de.Maxr1998.modernpreferences.Preference
import de.Maxr1998.modernpreferences.PreferenceScreen
import de.Maxr1998.modernpreferences.preferences.SwitchPreference
import dralalio.launcher.R

import android.content.SharedPreferences
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.widget.PrimaryWidgetPreviewScreen
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AtAGlanceSettingsScreen(host: LauncherHost): KeyScreenBase(host, "KEY_SCREEN_AT_A_GLANCE") {
    private val widgetSettings = WidgetSettings(host)
    /**
     * Assigned only in createItem, so refreshWeatherItem is a no-op before the screen is built.
     */
    private var weatherPreference: PreferenceItem? = null

    // Shows in the weather item's summary whether weather is enabled and available
    private fun refreshWeatherItem() {
        weatherPreference?.let { item ->
            val active = prefs.getBoolean("dralalio.launcher.key.WEATHER_ENABLED", false) && isWeatherAvailable()
            // Both the switch key (default false) and both coordinates are needed; for example,
            // enabled with latitude still at -1 shows the off summary.
            item.setSummaryRes(if (active) R.string.summary_on else R.string.summary_off)
            item.requestRebind()
        }
    }

    /** Weather can be shown: a location is saved (a fixed one, or the last one of the dynamic location). */
    private fun isWeatherAvailable(): Boolean =
        prefs.getFloat("dralalio.launcher.key.WEATHER_LOCATION_LAT", -1f) != -1f &&
            prefs.getFloat("dralalio.launcher.key.WEATHER_LOCATION_LONG", -1f) != -1f

    override fun createItem(cb: PreferenceScreen.Builder): PreferenceScreen {
        val builder = PreferenceScreen.Builder(cb, key)
        builder.setTitleRes(R.string.key_at_glance)
        builder.setSummaryRes(R.string.pref_at_glance_description)
        builder.setIconRes(R.drawable.baseline_widgets_24)
        // Starts hidden; nothing in this class makes it visible.
        builder.setVisible(false)

        builder.setCollapsible(true)

        // The nested widget settings are added first, so they precede the weather item; the same
        // instance is returned by children.
        widgetSettings.createItem(builder)

        PreferenceItem("KEY_WEATHER").apply {
            setTitleRes(R.string.key_weather)
            setIconRes(R.drawable.ic_cloud)
            setOnClickListener { _, _ ->
                launcher.weather.showSettingsDialog()
                false
            }
        }.also {
            builder.addItem(it)
            // Stored so later changes to the weather-enabled key can update this item's summary.
            weatherPreference = it
        }

        PreferenceItem("KEY_WIDGETS").apply {
            setTitleRes(launcher.widgetHost().getTitleRes())
            setIconRes(R.drawable.baseline_dashboard_customize_24)
            setOnClickListener { _, _ ->
                if (PrimaryWidgetPreviewScreen.show(launcher)) {
                    openSettings()
                }
                false
            }
        }.also { builder.addItem(it) }

        builder.addItem(SwitchPreference("dralalio.launcher.key.SHOW_MEDIA_PLAYER").apply {
            defaultValue = (true)
            setTitleRes(R.string.cfg_music_player)
            setSummaryRes(R.string.cfg_music_player_summary)
            summaryOnRes = (R.string.cfg_music_player_description)
            // Tied to the notification dots key through the library's dependency mechanism.
            dependency = ("dralalio.launcher.key.NOTIFICATION_DOTS")
        })

        builder.addItem(SwitchPreference("dralalio.launcher.key.SHOW_CLOCK").apply {
            setTitleRes(R.string.cfg_show_clock)
            defaultValue = (true)
            // The lock state is read once, when the screen is built; a later lock change does not
            // update this switch here.
            enabled = (!launcher.desktopConfig().clockState().isLocked())
            summaryOnRes = (R.string.cfg_show_clock_description)
        })

        SwitchPreference("dralalio.launcher.key.SHOW_BATTERY").apply {
            setTitleRes(R.string.cfg_show_battery)
        }.also {
            // Info text reuses the title string and has no click action.
            applyInfoText(it, R.string.cfg_show_battery, onInfoClick = null)
            builder.addItem(it)
        }

        PreferenceItem("KEY_CALENDARS").apply {
            setTitleRes(R.string.config_calendars_title)
            setIconRes(R.drawable.ic_calendar)
            setOnClickListener { _, _ ->
                launcher.calendarManager.showCalendarFilterSelection()
                false
            }
        }.also { builder.addItem(it) }

        PreferenceItem("KEY_MOVE_HOME_WIDGET").apply {
            setTitleRes(R.string.cfg_place_widget_on_home)

            setClickListener(MoveHomeListener())
        }.also { builder.addItem(it) }

        // Runs after weatherPreference is assigned, so the first summary is set before the screen
        // is built.
        refreshWeatherItem()

        val screen = builder.build()
        // The screen is both added to the parent builder and returned.
        cb.addItem(screen)
        return screen
    }

    override val children: List<KeyScreenBase> get() {
        return listOf(widgetSettings)
    }

    override val title: String? get() {
        return null
    }

    /**
     * Only the enabled key triggers a refresh; changing the saved coordinates does not update the
     * summary here.
     */
    override fun onSharedPreferenceChanged(preferences: SharedPreferences, key: String?) {
        when (key) {
            "dralalio.launcher.key.WEATHER_ENABLED" -> refreshWeatherItem()
        }
    }

    /**
     * Opens settings, rebuilds the desktop, then posts MoveHomeAction in a coroutine on launcher
     * after a 500 ms delay, so the action runs after the rebuild call has returned.
     */
    inner class MoveHomeListener: Preference.OnClickListener {
        override fun onClick(item: PreferenceItem, holder: de.Maxr1998.modernpreferences.PreferencesAdapter.ViewHolder): Boolean {
            openSettings()
            launcher.desktopConfig().rebuildDesktop()
            launcher.launch {
                delay(500)
                launcher.actions.post(MoveHomeAction())
            }
            return false
        }
    }
}
