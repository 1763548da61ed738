/*
 * Tags installed packages with role bits by asking the package manager which activities or
 * services answer a fixed set of intents. appFlags then combines those bits with bits taken from
 * an app's declared category or game flag. The intent queries run once, on the first appFlags
 * call, and the result is kept for the resolver's lifetime, so packages installed later are not
 * seen.
 */
package app.purchase

import dralalio.launcher.R
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.provider.AlarmClock
import android.provider.MediaStore
import android.provider.Settings
import dralalio.launcher.util.FeatureFlags
import dralalio.launcher.util.LauncherUtil

internal class AppCategoryResolver(context: Context, private val packageManager: PackageManager) {
    // Package name -> bit flags, one bit for each role the package was found to handle
    private val categoryFlags: Map<String, Long> by lazy {
        // Each query adds its bit with OR, so a package answering several intents, such as browser
        // (64) and home (65536), ends at 65600.
        val map = mutableMapOf<String, Long>()
        mergeFlags(map, 64L, findActivityPackages(buildCategoryIntent(Intent.CATEGORY_APP_BROWSER)))
        mergeFlags(map, 512L, findActivityPackages(buildCategoryIntent(Intent.CATEGORY_APP_GALLERY)))
        mergeFlags(map, 256L, findActivityPackages(Intent(MediaStore.ACTION_IMAGE_CAPTURE)))
        mergeFlags(map, 4096L, findActivityPackages(buildCategoryIntent(Intent.CATEGORY_APP_MESSAGING)))
        mergeFlags(map, 32768L, findActivityPackages(Intent(AlarmClock.ACTION_SHOW_ALARMS)))
        mergeFlags(map, 8192L, findActivityPackages(buildCategoryIntent(Intent.CATEGORY_APP_EMAIL)))
        mergeFlags(map, 65536L, findActivityPackages(buildCategoryIntent(Intent.CATEGORY_HOME)))
        mergeFlags(map, 1024L, findActivityPackages(Intent(Intent.ACTION_DIAL)))
        mergeFlags(map, 16384L, findActivityPackages(buildCategoryIntent(Intent.CATEGORY_APP_CALENDAR)))
        mergeFlags(map, 16L, findActivityPackages(buildCategoryIntent(Intent.CATEGORY_APP_MUSIC)))
        mergeFlags(map, 524288L, findActivityPackages(buildCategoryIntent(Intent.CATEGORY_APP_MAPS)))
        mergeFlags(map, 2097152L, findActivityPackages(buildCategoryIntent(Intent.CATEGORY_APP_MARKET)))
        mergeFlags(map, 2048L, findActivityPackages(buildCategoryIntent(Intent.CATEGORY_APP_CONTACTS)))
        mergeFlags(map, 1048576L, findActivityPackages(Intent("com.google.android.gms.actions.CREATE_NOTE")))
        mergeFlags(map, 4194304L, findActivityPackages(Intent(Settings.ACTION_SETTINGS)))
        mergeFlags(map, 262144L, findActivityPackages(Intent(Intent.ACTION_SET_WALLPAPER)))
        // Each string in the resource array is used as an intent action, and packages answering
        // any of them share bit 131072.
        val actions = (context.resources.getStringArray(R.array.wallpaper_cropper_packages)).asList()
        mergeFlags(map, 131072L, queryAllPackages((actions.map { Intent(it) })))
        // Input methods are found among services, not activities, so this uses the service query.
        mergeFlags(map, 8388608L, findServicePackages(Intent(Intent("android.view.InputMethod"))))
        map
    }

    /**
     * MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, and entries without
     * activity info are dropped.
     */
    private fun findActivityPackages(intent: Intent): List<String> =
            packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).mapNotNull { info ->
                info?.activityInfo?.packageName
            }

    fun findServicePackages(intent: Intent): List<String> =
            packageManager.queryIntentServices(intent, 0).mapNotNull { info ->
                info?.serviceInfo?.packageName
            }

    private fun mergeFlags(map: MutableMap<String, Long>, flag: Long, packages: List<String>) {
        for (pkg in packages) {
            // OR keeps earlier bits and makes repeats harmless, so a package listed twice for one
            // flag still has that bit set once.
            map[pkg] = (map[pkg] ?: 0L) or flag
        }
    }

    /**
     * Results are joined without removing duplicates, because mergeFlags absorbs repeated package
     * names.
     */
    private fun queryAllPackages(intents: List<Intent>): List<String> {
        val list = mutableListOf<String>()
        for (intent in intents) {
            list.addAll(findActivityPackages(intent))
        }
        return list
    }

    private fun buildCategoryIntent(category: String): Intent =
            Intent(Intent.ACTION_MAIN).addCategory(category)

    fun appFlags(info: ApplicationInfo): Long {
        // When the feature flag is set, the declared category picks one bit. Audio maps to 16 and
        // maps maps to 524288, the same bits the music and maps queries set, so both sources
        // agree.
        val initialCode = if (FeatureFlags.useCategoryFlags) {
            when (info.category) {
                ApplicationInfo.CATEGORY_AUDIO -> 16L
                ApplicationInfo.CATEGORY_GAME -> 1L
                ApplicationInfo.CATEGORY_IMAGE -> 128L
                ApplicationInfo.CATEGORY_NEWS -> 8L
                ApplicationInfo.CATEGORY_PRODUCTIVITY -> 2L
                ApplicationInfo.CATEGORY_SOCIAL -> 4L
                ApplicationInfo.CATEGORY_VIDEO -> 32L
                ApplicationInfo.CATEGORY_MAPS -> 524288L
                ApplicationInfo.CATEGORY_UNDEFINED -> 0L
                else -> 0L
            }
        } else {
            // Without the category field only the legacy game flag is available
            if (info.flags and ApplicationInfo.FLAG_IS_GAME != ApplicationInfo.FLAG_IS_GAME) {
                0L
            } else {
                1L
            }
        }
        // Example: a game (1) that is also a home app (65536) returns 65537. Packages absent from
        // the map add nothing.
        return initialCode or (categoryFlags[info.packageName] ?: 0L)
    }
}
