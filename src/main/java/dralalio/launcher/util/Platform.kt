package dralalio.launcher.util

import android.content.Context
import android.content.Intent
import android.content.pm.LauncherApps
import android.os.Build

/** The changed keys a listener gets at once. */
typealias ChangeSet<T> = UniqueArrayList<T>

/** What the platform offers the launcher. */
object Platform {
    /** App shortcuts through LauncherApps (API 25). */
    val hasShortcutApi: Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1
    /** Pin requests (LauncherApps.PinItemRequest, API 26). */
    val hasPinRequests: Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
}

object ShortcutUtils {
    /** The launcher may read and start other apps' shortcuts (it is the default home app). */
    fun canUseShortcuts(context: Context): Boolean = try {
        context.getSystemService(LauncherApps::class.java).hasShortcutHostPermission()
    } catch (e: Exception) {
        false
    }

    /** A legacy shortcut result without a launch intent. */
    fun isInvalidShortcutIntent(intent: Intent?): Boolean = intent == null

    fun getPinItemRequest(data: Intent): LauncherApps.PinItemRequest? = LauncherUtil.getPinItemRequest(data)
}
