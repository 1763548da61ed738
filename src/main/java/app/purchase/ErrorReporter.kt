package app.purchase

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.Toast
import com.google.android.material.snackbar.Snackbar
import dralalio.launcher.R
import dralalio.launcher.core.LauncherHost

/**
 * One place for failures: [report] for errors that point at a bug, [logError] for expected
 * failures (missing permission, broken icon pack), and the messages shown to the user.
 */
object ErrorReporter {

    private const val TAG = "ErrorReporter"

    fun report(e: Throwable, message: String? = null) {
        Log.e(TAG, message ?: e.message ?: e.javaClass.simpleName, e)
    }

    fun logError(e: Throwable, message: String? = null) {
        Log.w(TAG, message ?: e.message ?: e.javaClass.simpleName, e)
    }

    fun showError(context: Context) {
        Toast.makeText(context, R.string.error_toast, Toast.LENGTH_SHORT).show()
    }

    fun showNotFound(context: Context) {
        Toast.makeText(context, R.string.error_activity_not_found, Toast.LENGTH_SHORT).show()
    }

    /** [item] could not be started from [anchor] and can't be uninstalled: say so at the item itself. */
    fun reportForView(launcher: LauncherHost, anchor: View, item: ScreenItem) {
        Log.w(TAG, "Could not open ${item.label}")
        Snackbar.make(anchor, launcher.context.getString(R.string.error_cannot_open_item, item.label), Snackbar.LENGTH_LONG)
            .show()
    }
}
