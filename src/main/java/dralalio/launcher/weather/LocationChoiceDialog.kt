/*
 * Configures a two-option radio dialog: true means dynamic location and false means fixed
 * location. On completion, the chosen value is written to the manager's isDynamicLocation. True
 * then starts the dynamic-location flow, and false opens the permission dialog used to enter a
 * fixed place.
 */
package dralalio.launcher.weather

import android.app.Activity
import dralalio.launcher.R
import dralalio.launcher.dialog.MultiChoiceDialog

internal class LocationChoiceDialog(
    private val manager: WeatherManager,
    private val withDynamic: Boolean,
    private val activity: Activity
) : (MultiChoiceDialog<Boolean>.Builder) -> Unit {
    override operator fun invoke(builder: MultiChoiceDialog<Boolean>.Builder) {
        builder.setTitle(R.string.settings_item_location_std)
        builder.addRadioButton(true, R.string.settings_item_location_dynamic)
        builder.addRadioButton(false, R.string.settings_item_location_fixed)
        // The current mode is preselected only when withDynamic is set; otherwise the builder gets
        // no selection from here.
        if (withDynamic) {
            builder.select(manager.isDynamicLocation)
        }
        builder.onSelectionComplete(
            checkedVal = true, onSelect = {
                manager.isDynamicLocation = it
                if (it) {
                    manager.callChooseDynamicLocation(activity)
                } else {
                    manager.callShowPermissionDialog(activity)
                }
            })
    }
}
