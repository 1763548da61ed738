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
 * Callers across the tree use several names for the same few jobs; each is kept here.
 */
/** The clock card reports its launch errors under this name. */
typealias ErrorHandler = ErrorReporter

object ErrorReporter {

    private const val TAG = "ErrorReporter"

    fun report(e: Throwable, message: String? = null) {
        Log.e(TAG, message ?: e.message ?: e.javaClass.simpleName, e)
    }

    /** Reports [e] that happened while acting for the user in [context]. */
    fun report(context: Context, e: Throwable, message: String? = null) {
        report(e, message)
    }

    fun logError(e: Throwable, message: String? = null) {
        Log.w(TAG, message ?: e.message ?: e.javaClass.simpleName, e)
    }

    fun logException(e: Throwable, message: String? = null) = logError(e, message)

    /** Opening something for the user failed with [e]: reported as a bug (the user sees the generic error). */
    fun reportError(context: Context, e: Throwable) {
        report(e)
        showError(context)
    }

    /** A background task failed with [e] (nobody to show it to). */
    fun reportError(e: Throwable) = report(e)

    fun reportAndShow(context: Context, e: Throwable) = reportError(context, e)

    /** Something the user asked for could not be opened (no exception to report): the user sees the generic error. */
    fun reportError(context: Context) = showError(context)

    fun showError(context: Context) {
        Toast.makeText(context, R.string.error_toast, Toast.LENGTH_SHORT).show()
    }

    /** Opening failed with [e]. */
    fun showError(context: Context, e: Throwable) {
        logError(e, "Could not open the item")
        showError(context)
    }

    /** The app or activity to open is not installed (any more). */
    fun showNotFound(context: Context) {
        Toast.makeText(context, R.string.error_activity_not_found, Toast.LENGTH_SHORT).show()
    }

    /** The item has nothing to open (no usage settings, for one). */
    fun showUnavailable(context: Context) {
        Toast.makeText(context, R.string.error_unavailable, Toast.LENGTH_SHORT).show()
    }

    /** No activity handles the intent the user asked to open: logged, and said so. */
    fun handleActivityNotFound(context: Context) {
        Log.w(TAG, "No activity found to open the intent")
        showNotFound(context)
    }

    fun showActivityNotFound(context: Context) = handleActivityNotFound(context)
    fun logActivityNotFound(context: Context) = handleActivityNotFound(context)
    fun activityNotFound(context: Context) = handleActivityNotFound(context)
    fun reportActivityNotFound(context: Context) = handleActivityNotFound(context)
    fun showLaunchError(context: Context) = handleActivityNotFound(context)

    /** The preferred target (a system settings page) is missing and so is its fallback. */
    fun logFallback(context: Context) = handleActivityNotFound(context)

    /** No store app can take the rating. */
    fun reportRateFailure(context: Context) {
        Log.w(TAG, "No app to rate the launcher in")
        Toast.makeText(context, R.string.error_rate_unavailable, Toast.LENGTH_SHORT).show()
    }

    /** The lock service is not connected, so the screen could not be locked. */
    fun reportServiceDisconnected(context: Context) {
        Log.w(TAG, "Lock service is not connected")
        Toast.makeText(context, R.string.error_service_disconnected, Toast.LENGTH_LONG).show()
    }

    /** [item] could not be started from [anchor] and can't be uninstalled: say so at the item itself. */
    fun reportForView(launcher: LauncherHost, anchor: View, item: ScreenItem) {
        Log.w(TAG, "Could not open ${item.label}")
        Snackbar.make(anchor, launcher.context.getString(R.string.error_cannot_open_item, item.label), Snackbar.LENGTH_LONG)
            .show()
    }
}
