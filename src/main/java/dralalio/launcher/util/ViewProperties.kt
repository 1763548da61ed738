package dralalio.launcher.util

import android.view.View
import androidx.dynamicanimation.animation.FloatPropertyCompat

/** View properties for spring animations that androidx.dynamicanimation does not name. */
object ViewProperties {
    object DEFAULT {
        /** The view's elevation. */
        fun elevation(): FloatPropertyCompat<View> = ELEVATION
    }

    private val ELEVATION = object : FloatPropertyCompat<View>("elevation") {
        override fun getValue(view: View): Float = view.elevation

        override fun setValue(view: View, value: Float) {
            view.elevation = value
        }
    }
}
