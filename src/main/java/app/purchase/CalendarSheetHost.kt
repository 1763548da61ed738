package app.purchase

import android.content.Intent
import common.ForegroundState
import dralalio.launcher.core.LauncherHost

/** The intents the calendar sheet starts (host `intents`). */
class HostIntents(private val host: LauncherHost) {
    /** The calendar app at [time]. */
    fun buildViewTimeIntent(time: Long): Intent = host.calendarManager.buildViewTimeIntent(time)

    /** The calendar app at the current time. */
    fun buildCalendarIntent(): Intent = host.calendarManager.buildViewTimeIntent()

    /** The launcher's page in the system app settings (where a permission denied for good can be granted). */
    fun openAppSettings() = host.permissionManager.startAppDetailsSettings()
}

/** The home UI's coming to the front and leaving it, as the calendar sheet follows it (host `lifecycle`). */
class HomeLifecycle(private val host: LauncherHost) {
    val homeEvents: ForegroundState get() = host.activityHost.foregroundState
}

object HomeEvents {
    /** Told when the home UI comes to the front ([onStart], with the time) and when it leaves it ([onStop]). */
    interface ScrollActionCallback : ForegroundState.Listener {
        fun onStart(time: Long)

        fun onStop()

        override fun onResumeTick(resumedAt: Long) = onStart(resumedAt)

        override fun onPause() = onStop()
    }
}
