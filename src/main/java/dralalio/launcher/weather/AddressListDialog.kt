/*
 * Configures the confirmation dialog shown once a typed place has been resolved to an address.
 * Cancel reopens the manager's permission dialog so the user can type again, and the positive
 * action saves the resolved address.
 */
package dralalio.launcher.weather

import android.app.Activity
import android.location.Address
import dralalio.launcher.R
import dralalio.launcher.dialog.ConfirmDialog as CheckboxDialog

/**
 * 場所を特定した後,選択の確認をするダイアログ
 */
internal class AddressListDialog(
    private val manager: WeatherManager, private val activity: Activity, private val query: String,
    private val address: Address
) :
    (CheckboxDialog.Builder) -> Unit {
    constructor(configurer: LocationDialogConfigurer, query: String, address: Address) :
        this(configurer.manager, configurer.activity, query, address)

    override operator fun invoke(builder: CheckboxDialog.Builder) {
        builder.setCheckboxTextRes(R.string.settings_item_location_fixed)
        // The preview shows the raw query text, not the resolved address.
        builder.setPreviewFeature(query)
        builder.addButtonRes(
            R.string.dialog_button_cancel,
            onClick = FixedLocationClearClickHandler(manager, activity)
        )
        builder.setPositiveAction(FixedLocationUseClickHandler(manager, address))
    }
}
