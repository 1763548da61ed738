package app.purchase

import android.content.pm.LauncherActivityInfo

/** A launcher activity together with its [key] (component and user), as the first-start scan lists them. */
class ActivityWrapper(val info: LauncherActivityInfo) {
    val key: ActivityItem = ActivityItem(info)

    override fun equals(other: Any?): Boolean = other is ActivityWrapper && key == other.key

    override fun hashCode(): Int = key.hashCode()
}
