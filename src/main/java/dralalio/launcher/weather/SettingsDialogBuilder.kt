package dralalio.launcher.weather

import dralalio.launcher.R
import dralalio.launcher.dialog.ConfirmDialog

/**
 * The weather settings dialog ([WeatherManager.showSettingsDialog]): a switch that shows or hides the weather
 * ([WeatherToggleListener]), the location (opens the location choice) and the unit ([SettingsClickListener]).
 */
internal class SettingsDialogBuilder(val manager: WeatherManager) : (ConfirmDialog.Builder) -> Unit {
    override fun invoke(builder: ConfirmDialog.Builder) {
        builder.setTitleRes(R.string.weather_settings_title)
        builder.setContent(R.layout.dialog_weather_settings, ForecastCardBinder(this))
        builder.setPositiveAction()
    }
}
