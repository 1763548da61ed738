package dralalio.launcher.notification

import dralalio.launcher.core.LauncherHost

/**
 * One row of the expanded notification list of an app (the app actions sheet): a notification with its parsed
 * content and its place in the list.
 */
class ExpandedNotif(
    val launcherHost: LauncherHost,
    val item: NotificationItem,
    val appInfo: NotificationContentParser,
    val index: Int,
    val isQuickSetting: Boolean,
    val isRadialStyle: Boolean
) {
    fun getController(): NotificationItem = item

    fun getParser(): NotificationContentParser = appInfo
}
