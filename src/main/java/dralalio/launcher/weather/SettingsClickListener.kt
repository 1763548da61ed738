package dralalio.launcher.weather

import android.view.View
import dralalio.launcher.dialog.DialogContentView

/**
 * Settings click listener that shows a city picker dialog.
 */
internal class SettingsClickListener(private val binder: ForecastCardBinder, view: DialogContentView)
    : View.OnClickListener {

    override fun onClick(v: View?) {
        // The clicked view is ignored; the manager always opens the picker.
        binder.builder.manager.showLocationPicker()
    }

}
