/*
 * Configures a Boolean dialog builder in which true stands for metric and false for imperial,
 * preselecting the current setting.
 */
package dralalio.launcher.weather

import dralalio.launcher.R
import dralalio.launcher.dialog.MultiChoiceDialog

// Fills the unit choice dialog with the metric and imperial options.
internal class ChoiceDialogLambda(val weatherManager: WeatherManager, val metricUnits: Boolean) : (MultiChoiceDialog<Boolean>.Builder) -> Unit {
    override fun invoke(k: MultiChoiceDialog<Boolean>.Builder) {
        k.setTitle(R.string.unit)
        k.addRadioButton(true, R.string.metric)
        k.addRadioButton(false, R.string.imperial)
        k.select(metricUnits)
        // Passes this instance, giving the saver access to weatherManager and metricUnits.
        k.setCallbackItems(callback = MetricUnitsSaver(this))
    }
}
