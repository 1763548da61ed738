package dralalio.launcher.weather

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import dralalio.launcher.R
import dralalio.launcher.dialog.DialogContentView

/** Binds the content of the weather settings dialog built by [builder]. */
internal class ForecastCardBinder(val builder: SettingsDialogBuilder) : (DialogContentView, View) -> Unit {
    override fun invoke(dialog: DialogContentView, view: View) {
        val manager = builder.manager
        val toggle = view.findViewById<SwitchCompat>(R.id.weather_enabled_switch)
        toggle.isChecked = manager.preferences.getBoolean("dralalio.launcher.key.WEATHER_ENABLED", false)
        val toggleListener = WeatherToggleListener(builder)
        toggle.setOnCheckedChangeListener { _, checked -> toggleListener(dialog, checked) }

        view.findViewById<TextView>(R.id.weather_location_name).text = manager.getLocationName()
        view.findViewById<View>(R.id.weather_location_row).setOnClickListener {
            dialog.hide()
            manager.promptLocationChoice()
        }

        view.findViewById<TextView>(R.id.weather_units_name)
            .setText(if (manager.isMetricUnits()) R.string.metric else R.string.imperial)
        view.findViewById<View>(R.id.weather_units_row).setOnClickListener(SettingsClickListener(this, dialog))
    }
}
