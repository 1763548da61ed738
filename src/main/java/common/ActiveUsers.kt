package common

import android.content.Context
import android.content.pm.LauncherActivityInfo
import android.content.pm.LauncherApps
import android.os.UserHandle
import android.os.UserManager

/** The user profiles of the device whose apps the launcher shows (the owner and work profiles). */
class ActiveUsers(context: Context) {

    val launcherApps: LauncherApps = context.getSystemService(LauncherApps::class.java)

    private val userManager: UserManager = context.getSystemService(UserManager::class.java)

    val users: List<UserHandle>
        get() = userManager.userProfiles
}

/** The launcher activities of every app of every user in [users]. */
fun getActivitiesForUsers(users: ActiveUsers): List<LauncherActivityInfo> {
    return users.users.flatMap { user -> users.launcherApps.getActivityList(null, user) }
}
