package app.purchase

import android.os.Process
import android.os.UserHandle
import android.os.UserManager

/**
 * The user profiles the launcher shows apps of (the own user and its work profiles), and the serial numbers
 * under which the database stores them (column `user` of App, Shortcut and Widget).
 */
class UserProfiles(private val userManager: UserManager) {

    /** The own user and its profiles. */
    fun allUsers(): List<UserHandle> = userManager.userProfiles

    /** The serial number of the user the launcher runs as. */
    fun currentSerial(): Long = userManager.getSerialNumberForUser(Process.myUserHandle())

    fun serialOf(user: UserHandle): Long = userManager.getSerialNumberForUser(user)

    fun serialNumber(user: UserHandle): Long = serialOf(user)

    /** The user the launcher runs as. */
    fun currentUser(): UserHandle = Process.myUserHandle()

    /** The user of a stored serial number, null when that profile is gone. */
    fun userFor(serial: Long): UserHandle? = userManager.getUserForSerialNumber(serial)

    /** A profile other than the launcher's own user: a work (managed) profile. */
    fun isWorkProfile(user: UserHandle): Boolean = user != Process.myUserHandle()

    /** The serial numbers of the profiles that are running and unlocked. */
    fun enabledUserSerials(): List<Long> = allUsers().filter { isUserUnlocked(it) }.map { serialOf(it) }

    fun serialNumberFor(user: UserHandle?): Long = if (user == null) currentSerial() else serialOf(user)

    fun isUserUnlocked(user: UserHandle?): Boolean = user == null || userManager.isUserUnlocked(user)

    fun myUser(): UserHandle = currentUser()
}
