package dralalio.launcher.weather

import androidx.core.content.edit

/** Stores the unit chosen in the dialog of [ChoiceDialogLambda]: true = metric (°C), false = imperial (°F). */
internal class MetricUnitsSaver(private val lambda: ChoiceDialogLambda) : (Collection<Boolean>) -> Unit {
    override fun invoke(selection: Collection<Boolean>) {
        val metric = selection.firstOrNull() ?: return
        lambda.weatherManager.preferences.edit {
            putBoolean("dralalio.launcher.key.USE_METRIC_UNITS", metric)
        }
    }
}
