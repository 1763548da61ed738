package dralalio.launcher.notification

import android.os.UserHandle
import android.service.notification.StatusBarNotification

/**
 * Identifies the app (package and user) a notification belongs to; notifications are grouped by it for the dots.
 * Mutable so that a lookup can re-key one instance instead of allocating ([updateFrom]).
 */
class PackageUserKey(packageName: String?, user: UserHandle?) {
    var packageName: String? = packageName
        private set
    var user: UserHandle? = user
        private set

    constructor() : this(null, null)

    constructor(sbn: StatusBarNotification) : this(sbn.packageName, sbn.user)

    @JvmName("packageNameOf")
    fun getPackageName(): String? = packageName

    /** Re-keys this instance to the app of [sbn]. */
    fun updateFrom(sbn: StatusBarNotification): PackageUserKey {
        packageName = sbn.packageName
        user = sbn.user
        return this
    }

    fun copy(): PackageUserKey = PackageUserKey(packageName, user)

    override fun equals(other: Any?): Boolean =
        other is PackageUserKey && other.packageName == packageName && other.user == user

    override fun hashCode(): Int = 31 * (packageName?.hashCode() ?: 0) + (user?.hashCode() ?: 0)

    override fun toString(): String = "PackageUserKey($packageName, $user)"
}
