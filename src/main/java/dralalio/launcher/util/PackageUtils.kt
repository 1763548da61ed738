package dralalio.launcher.util

import android.content.pm.PackageManager

/** Questions about the installed packages. */
object PackageUtils {

    /** Whether the package [packageName] is installed (and visible to the launcher). */
    fun isInstalled(packageManager: PackageManager, packageName: String): Boolean = try {
        packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}
