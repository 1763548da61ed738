package dralalio.launcher.util

import android.content.Context

/** Custom-icon statistics: after a custom icon was chosen, its record is uploaded (if analytics is on). */
object Analytics {

    fun logEvent(context: Context) {
        IconUploader.uploadIcons(context, false)
    }
}
