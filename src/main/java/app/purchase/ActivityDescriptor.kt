package app.purchase

import android.content.pm.LauncherActivityInfo
import android.os.UserManager

/** The keys of an App row for an activity: package, class and the user's serial number. */
class ActivityDescriptor(userManager: UserManager, info: LauncherActivityInfo) {
    val packageName: String = info.componentName.packageName
    val className: String = info.componentName.className
    val userId: Long = userManager.getSerialNumberForUser(info.user)
}
