package dralalio.launcher.notification

import android.content.SharedPreferences

/**
 * The state of the switch of home rows that show notifications ([PickerTask]: its check box), kept per row title
 * in the preferences so it survives the row being rebuilt.
 */
class ToggleStore(private val prefs: SharedPreferences) {

    fun update(title: CharSequence, checked: Boolean) {
        prefs.edit().putBoolean("dralalio.launcher.key.ROW_TOGGLE_$title", checked).apply()
    }
}
