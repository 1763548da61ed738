/*
 * Positive-action handler of the address confirmation dialog; it saves the held address through
 * the manager and ignores the dialog and view arguments.
 */
package dralalio.launcher.weather

import android.location.Address
import android.view.View
import dralalio.launcher.dialog.DialogContentView

internal class FixedLocationUseClickHandler(
    private val manager: WeatherManager,
    private val address: Address
) : (DialogContentView, View) -> Unit {
    override fun invoke(dialog: DialogContentView, view: View) {
        manager.saveAddressOf(address)
    }
}
