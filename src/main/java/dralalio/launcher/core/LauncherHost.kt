package dralalio.launcher.core

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import dralalio.launcher.savesystem.Database
import dralalio.launcher.savesystem.RemoteConfigManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

/** The names under which callers reach the host: one type. */
typealias Launcher = LauncherHost
typealias AppContext = LauncherHost
typealias LauncherContext = LauncherHost
typealias LauncherScope = LauncherHost
typealias AppCore = LauncherHost

/**
 * The launcher's central object, built once at boot from what [BootManager] loaded: it holds the preferences,
 * remote config and database and every part of the launcher that works with them, and is the scope of their work.
 */
class LauncherHost(info: BootInfo) : CoroutineScope by MainScope() {
    class BootInfo(
        val context: Context,
        val prefs: SharedPreferences,
        val remoteConfig: RemoteConfigManager,
        val databaseHolder: DatabaseHolder
    )

    val appContext: Context = info.context
    val context: Context get() = appContext
    val resources: Resources get() = appContext.resources
    val launcherPackageName: String = appContext.packageName

    val preferences: SharedPreferences = info.prefs
    val prefs: SharedPreferences get() = preferences
    val remoteConfig: RemoteConfigManager = info.remoteConfig
    val databaseHolder: DatabaseHolder = info.databaseHolder
    val database: Database get() = databaseHolder.database

    fun versionTag(): String = appContext.packageManager.getPackageInfo(launcherPackageName, 0).versionName ?: ""

    fun release() {
        cancel()
        database.close()
    }
}
