package app.purchase

import android.content.Context
import android.util.Log
import android.widget.Toast

import dralalio.launcher.R

/** Short messages for an action on an item that could not be carried out. */
object ErrorToasts {
    private const val TAG = "ErrorToasts"

    /** The item has nothing to open (no usage settings, for one). */
    fun showUnavailable(context: Context) {
        Toast.makeText(context, R.string.error_unavailable, Toast.LENGTH_SHORT).show()
    }

    /** The app or activity to open is not installed (any more). */
    fun showNotFound(context: Context) {
        Toast.makeText(context, R.string.error_app_not_found, Toast.LENGTH_SHORT).show()
    }

    /** Opening failed with [e]. */
    fun showError(context: Context, e: Throwable) {
        Log.w(TAG, "Could not open the item", e)
        Toast.makeText(context, R.string.error_toast, Toast.LENGTH_SHORT).show()
    }
}
