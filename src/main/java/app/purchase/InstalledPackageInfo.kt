/*
 * Holds facts about one installed package for one user.
 */
package app.purchase

class InstalledPackageInfo(val packageName: String, val label: String, val versionCode: Long, val flags: Int, val user: Long, val installTime: Long, val lastUpdated: Long)
