package app.purchase

import android.content.Intent
import android.provider.Settings
import dralalio.launcher.R
import dralalio.launcher.dialog.ConfirmDialog

/**
 * Shown when the Google button setting is switched on: explains that a double tap on the search bar's Google
 * button opens the Google app.
 */
class GoogleButtonDialog(builder: ConfirmDialog.Builder) {
    init {
        builder.setTitleRes(R.string.google_double_tap_preference)
        builder.setMessageRes(R.string.google_double_tap_dialog_message)
        builder.setPositiveButtonRes(R.string.och_close)
    }
}

/**
 * Explains how the launcher works with the system's gesture navigation and offers the system settings where it is
 * switched on.
 */
class GestureNavigationDialog(builder: ConfirmDialog.Builder) {
    init {
        builder.setTitleRes(R.string.gesture_navigation_title)
        builder.setMessageRes(R.string.gesture_navigation_dialog_message)
        builder.setPositiveButtonRes(R.string.gesture_navigation_open_settings) { _, view ->
            val intent = Intent(Settings.ACTION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            try {
                view.context.startActivity(intent)
            } catch (e: Exception) {
                ErrorReporter.reportError(view.context, e)
            }
        }
    }
}
