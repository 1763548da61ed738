package app.purchase

import android.content.Context
import android.widget.Toast
import dralalio.launcher.R

object ToastHelper {
    /** Tells the user that the action could not be done ("Something went wrong"). */
    fun showToast(context: Context) {
        Toast.makeText(context, R.string.error_toast, Toast.LENGTH_SHORT).show()
    }
}
