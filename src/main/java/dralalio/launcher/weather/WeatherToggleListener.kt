/*
 * Stores the weather switch state in the manager's preferences and, when weather is turned on with
 * no saved location, starts location observation.
 */
package dralalio.launcher.weather

import androidx.core.content.edit
import dralalio.launcher.dialog.DialogContentView

internal class WeatherToggleListener(private val builder: SettingsDialogBuilder)
    : (DialogContentView, Boolean) -> Unit {

    override fun invoke(x: DialogContentView, y: Boolean) {
        onWeatherToggled(x, y)
    }

    fun onWeatherToggled(view: DialogContentView, enabled: Boolean) {
        // The androidx edit block applies the change asynchronously unless commit is requested.
        builder.manager.readPreferences().edit {
            putBoolean("dralalio.launcher.key.WEATHER_ENABLED", enabled)
        }

        // Automatically start location observation when enabling weather and missing a saved location
        if (enabled && !builder.manager.hasSavedLocationOf()) {
            builder.manager.observeActivity()
        }
    }

}
