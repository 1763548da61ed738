/*
 * Cancel-button handler that reads neither the dialog nor the view; it only asks the manager to
 * show the permission dialog for the activity again.
 */
package dralalio.launcher.weather

import android.app.Activity
import android.view.View
import dralalio.launcher.dialog.DialogContentView

/**
 * 入力された住所を破棄して,再入力を促す
 */
internal class FixedLocationClearClickHandler(
    private val manager: WeatherManager,
    private val activity: Activity
) : (DialogContentView, View) -> Unit {
    override fun invoke(dialog: DialogContentView, view: View) {
        manager.callShowPermissionDialog(activity)
    }
}
