/*
 * Sets up the city-picker message dialog: it sets the checkbox text and the positive action,
 * inflates the picker layout and focuses the city field with the keyboard shown. On the IME action
 * it looks up addresses for the typed query off the main thread and shows an error on the field.
 * The first address found is either saved through the manager or, if it has an address line,
 * passed to a follow-up address list dialog after the current dialog is hidden.
 */
package dralalio.launcher.weather

import android.app.Activity
import app.purchase.addressLine
import app.purchase.setOnImeActionListener
import dralalio.launcher.R
import dralalio.launcher.dialog.ConfirmDialog as MessageDialog
import com.google.android.material.textfield.TextInputEditText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Location dialog configurer routine called to set the dialog properties and interaction
 * results.
 */
internal class LocationDialogConfigurer(val manager: WeatherManager, val activity: Activity)
    : (MessageDialog.Builder) -> Unit {

    /**
     * Configures an add city dialog with certain properties and results receivers.
     *
     * @param builder
     *              Message dialog builder passed to be configured.
     */
    override fun invoke(builder: MessageDialog.Builder) {
        // Delegating lets this instance be passed wherever a builder-configuring function is
        // expected.
        configureDialog(builder)
    }
    fun configureDialog(builder: MessageDialog.Builder) {
        builder.setCheckboxTextRes(R.string.weather_entry_add_checkbox)
        builder.setPositiveAction(FixedLocationClickHandler(this))

        builder.setTheme(R.layout.view_dialog_message_city_picker) { view, container ->
            val field = container.findViewById<TextInputEditText>(R.id.city_field)

            view.focusAndShowKeyboard(field)

            field.setOnImeActionListener(2) {
                // Null text becomes an empty query, which is reported with the single-result
                // error.
                val query = field.text?.toString() ?: ""

                view.launch {
                    // The lookup runs on the IO dispatcher, so the inflated view stays responsive
                    // while it waits.
                    val addresses = withContext(Dispatchers.IO,
                            FixedLocationAddressesCoroutine(manager, query))

                    // Example: an empty query gives loc_single_result_error whatever is returned,
                    // a null result gives the service error, and an empty list gives the
                    // single-result error.
                    val errorResId = if(query.isEmpty()) R.string.loc_single_result_error
                                        else if(addresses == null) R.string.loc_service_not_available_error
                                        else if(addresses.isEmpty()) R.string.loc_single_result_error
                                        else null

                    // Setting null on success clears any error left by an earlier attempt.
                    field.error = if(errorResId != null) view.activity.getText(errorResId) else null

                    if(addresses != null && addresses.isNotEmpty()) {
                        val chosenAddress = addresses.first()
                        val addressLine = chosenAddress.addressLine
                        // Only the first address is used, and without an address line it is saved
                        // with no further dialog.
                        if (addressLine == null || addressLine.isEmpty()) {
                            manager.saveAddressOf(chosenAddress)
                        } else {
                            val dialog = AddressListDialog(this@LocationDialogConfigurer, addressLine, chosenAddress)
                            manager.container.hide().show(configure = dialog)
                        }
                    }
                }
            }
        }
    }

}
