package dralalio.launcher.weather

import dralalio.launcher.R
import dralalio.launcher.dialog.ConfirmDialog as CheckboxDialog

/**
 * Stateless singleton configuring a confirm dialog with the standard-location checkbox label, a
 * fixed-address preview string and a cancel button that is passed no click handler.
 */
internal object WeatherDialogSetup : (CheckboxDialog.Builder) -> Unit {
    override operator fun invoke(builder: CheckboxDialog.Builder) {
        builder.setCheckboxTextRes(R.string.settings_item_location_std)
        builder.setPreviewFeature(R.string.settings_fixed_location_params_address)
        builder.addButtonRes(R.string.dialog_button_cancel)
    }
}
