package app.purchase

import android.content.ComponentName
import android.content.pm.LauncherActivityInfo
import android.os.UserHandle
import dralalio.launcher.core.AppContext

/**
 * An activity of one user, compared by component and user: lets [InsertToDbTask] match the stored App rows
 * against the activities LauncherApps lists now.
 */
class ActivityItem(val component: ComponentName, val user: UserHandle?) {

    constructor(info: LauncherActivityInfo) : this(info.componentName, info.user)

    /** The stored row: package in `className`, class in `description`, user serial in `timestamp`. */
    constructor(appContext: AppContext, appInfo: AppInfo) : this(
        ComponentName(appInfo.className, appInfo.description),
        appContext.userManager.getUserForSerialNumber(appInfo.timestamp)
    )

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ActivityItem) return false
        return component == other.component && user == other.user
    }

    override fun hashCode(): Int = 31 * component.hashCode() + (user?.hashCode() ?: 0)

    override fun toString(): String = "ActivityItem(${component.flattenToShortString()}, $user)"
}
