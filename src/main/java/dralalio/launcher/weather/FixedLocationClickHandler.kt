package dralalio.launcher.weather

import android.app.Activity
import android.view.View
import dralalio.launcher.dialog.DialogContentView

internal class FixedLocationClickHandler(
    private val manager: WeatherManager,
    private val activity: Activity
) : (DialogContentView, View) -> Unit {
    override fun invoke(dialog: DialogContentView, view: View) {
        manager.checkLocationSettingsOf(activity)
    }
}
