package dralalio.launcher.util

import android.content.pm.ApplicationInfo

object AppInfoUtil {

    /** True when the app was suspended by a device admin or the digital wellbeing app. */
    fun isSuspended(info: ApplicationInfo): Boolean =
        (info.flags and ApplicationInfo.FLAG_SUSPENDED) != 0
}
