package common

import android.content.Context
import android.widget.Toast
import dralalio.launcher.R

/** Tells the user that no location could be found (location off or no fix). */
object LocationNotifier {
    fun notifyUnavailable(context: Context) {
        Toast.makeText(context, R.string.weather_location_unavailable, Toast.LENGTH_SHORT).show()
    }
}
