package app.purchase

import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.savesystem.RemoteConfigManager

/** What EventLogger sends: debug builds send no analytics events. */
object LoggingPolicy {
    fun isLoggingDisabled(): Boolean = LauncherApplication.isDebugMode()
}

/** Whether an item's open also logs its info type ("open_action_item"): a remote switch, off without a remote value. */
fun RemoteConfigManager.shouldLogInfoType(): Boolean = getBoolean("log_info_type") ?: false
