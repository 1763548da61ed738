package common

import android.util.ArrayMap

object IconPackDefaults {

    /** The component-to-drawable table of a pack that draws every icon itself (no appfilter entries). */
    fun getDefaultTheme(): ArrayMap<String, String> = ArrayMap()
}
