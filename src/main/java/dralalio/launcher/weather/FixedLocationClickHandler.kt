/*
 * Click handler that asks the manager to check location settings for the held activity; it can be
 * built directly or from a LocationDialogConfigurer's manager and activity.
 */
package dralalio.launcher.weather

import android.app.Activity
import android.view.View
import dralalio.launcher.dialog.DialogContentView

internal class FixedLocationClickHandler(
    private val manager: WeatherManager,
    private val activity: Activity
) : (DialogContentView, View) -> Unit {
    constructor(configurer: LocationDialogConfigurer) : this(configurer.manager, configurer.activity)

    override fun invoke(dialog: DialogContentView, view: View) {
        manager.checkLocationSettingsOf(activity)
    }
}
