package app.purchase

import android.view.View
import androidx.core.view.ViewCompat

object ElevationHelper {

    /** Raises [view] by [elevation] pixels; its shadow follows the outline of its background. */
    fun setElevation(view: View, elevation: Float) {
        ViewCompat.setElevation(view, elevation)
    }
}
