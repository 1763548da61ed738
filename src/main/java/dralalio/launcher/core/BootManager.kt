/*
 * Builds the launcher host at startup: creating a BootManager immediately starts three parallel IO
 * loads (remote config, shared preferences, database), and runBootBlocking blocks until all three
 * finish. It then wraps the results in a LauncherHost, resets and reloads its settings, and
 * upgrades stored preferences against version 430. Finally it picks the onboarding path or the
 * regular path from the stored boot state. PendingConfig is the hand-off between the background
 * loads and the blocking boot.
 */
package dralalio.launcher.core

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import app.purchase.DebugFlags
import app.purchase.EntryPoint
import app.purchase.OnboardingViewModel
import app.purchase.ReinitItemInfoTask
import dralalio.launcher.savesystem.RemoteConfigManager
import dralalio.launcher.util.FeatureFlags
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class BootManager(context: Context) : CoroutineScope {
    /**
     * Declared before pendingConfig because properties initialize in order, and the async calls in
     * createPendingConfig read coroutineContext through this scope.
     */
    private val scope = MainScope()
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    /**
     * Keeps only the application context so the loads and the host never hold a shorter-lived
     * context such as an Activity.
     */
    private val appContext = if (context is Application) context else context.applicationContext
    /**
     * Starts the loads during construction, so they can run before runBootBlocking is called.
     */
    private val pendingConfig = createPendingConfig(appContext)

    // Starts loading remote config, preferences and the database in the background
    private fun createPendingConfig(context: Context): PendingConfig {
        // The three async blocks run concurrently on the IO dispatcher; none waits for another.
        val remoteConfig = async(Dispatchers.IO, block = RemoteConfigTask(context))

        val preferences = async(Dispatchers.IO, block = SharedPreferencesTask(context))

        val preQueriedDb = async(Dispatchers.IO, block = PreQueriedDbTask(context))

        return PendingConfig(context, remoteConfig, preferences, preQueriedDb)
    }

    class PendingConfig(
        private val context: Context,
        private val remoteConfigAsyncTask: Deferred<RemoteConfigManager>,
        private val sharedPrefsAsyncTask: Deferred<SharedPreferences>,
        private val preQueriedDbAsyncTask: Deferred<DatabaseHolder>,
    ) {
        /**
         * Awaits preferences, then remote config, then the database; if any load failed, its
         * exception is rethrown here and no BootInfo is built.
         */
        suspend fun await(): LauncherHost.BootInfo = LauncherHost.BootInfo(
            context,
            sharedPrefsAsyncTask.await(),
            remoteConfigAsyncTask.await(),
            preQueriedDbAsyncTask.await()
        )
    }

    /**
     * runBlocking holds the calling thread until all three loads finish and the host setup below
     * completes.
     */
    fun runBootBlocking(): LauncherHost = runBlocking {
        val info = pendingConfig.await()

        LauncherHost(info).apply {
            // Reset runs before load, so the store starts from a cleared state before it reads.
            settingsStore.reset()
            settingsStore.load()
            iconCache.invalidate()

            if (DebugFlags.shouldReinitIcons) {
                ReinitItemInfoTask(this, ReinitItemInfoTask.ReinitializationType.ALL_ICONS)
            }

            // Runs after settings are loaded and before the boot-state branch, so that branch sees
            // upgraded preferences.
            applyVersionUpgrade(this)
            // The onboarding cards go to the home list's prompts from the start.
            onboardingManager

            // A ready state takes the onboarding path; otherwise the default-launcher prompt is
            // scheduled and labels are refreshed.
            if (isBootStateReady(this)) {
                OnboardingViewModel(this, DebugFlags.isDebug)
            } else {
                updateChecker.scheduleDefaultLauncherPrompt()
                labelCache.refresh()
                val systemState = SystemStateStore(this)
                if (systemState.isStateChanged()) {
                    ReinitItemInfoTask(this, ReinitItemInfoTask.ReinitializationType.ALL_LABELS)
                }
            }

            if (DebugFlags.shouldLogEntry) {
                analytics.logEntry(null, EntryPoint.UNKNOWN)
            }
        }
    }

    /**
     * In debug builds this is always true. Otherwise boot state 0 (also the default when unset)
     * means true, 1 means false, and any other value throws IllegalStateException.
     */
    private fun isBootStateReady(launcherHost: LauncherHost): Boolean {
        return if (DebugFlags.isDebug) {
            true
        } else {
            when (getBootState(launcherHost.preferences)) {
                1 -> false
                0 -> true
                else -> error("Check failed.")
            }
        }
    }

    private fun applyVersionUpgrade(launcherHost: LauncherHost) {
        val versionName = this.getOrInitVersion(launcherHost)
        // For example, a stored 400 migrates from 400 to 430. A stored 430 migrates only when
        // forced, and then as if from 429, so just the blocks below 340 through below 424 apply.
        if (versionName != 430) {
            migratePreferences(launcherHost, versionName, 430)
        } else {
            if (DebugFlags.shouldForceUpgrade) {
                migratePreferences(launcherHost, 429, 430)
            }
        }
    }

    private fun getOrInitVersion(launcherHost: LauncherHost): Int {
        val prefs = launcherHost.preferences
        // A stored 0 counts as missing. First runs write and return 430, so a fresh install skips
        // migration.
        return prefs.getInt("dralalio.launcher.key.VERSION_NAME", 0).takeUnless { it == 0 } ?: run {
            val editor = prefs.edit()
            editor.putInt("dralalio.launcher.key.VERSION_NAME", 430)
            editor.apply()
            430
        }
    }

    private fun migratePreferences(launcherHost: LauncherHost, oldVersion: Int, newVersion: Int): Unit =
        with(launcherHost.preferences) {
            // Every change goes into one editor that is applied once at the end. The getBoolean
            // checks read the saved values, not edits made earlier in this block. Because the
            // editor performs removals before puts, the CHANGELOG_VERSION_CODE remove then putInt
            // leaves 156 stored.
            edit().apply {
                if (oldVersion <= 119) {
                    remove("dralalio.launcher.key.HIGH_USAGE_COUNT")
                }
                if (oldVersion <= 120) {
                    launcherHost.database.shortcutDao().deleteAll()
                }
                // Later puts to the same key in this editor win. For oldVersion 120,
                // BP_APP_SHORTCUTS_INITIALIZED may be set true here and is then set false by the
                // block at 136.
                if (oldVersion <= 125 && !FeatureFlags.legacyShortcutsDisabled) {
                    if (getBoolean("dralalio.launcher.key.N_SHORTCUTS_INITIALIZED", false)) {
                        putBoolean("dralalio.launcher.key.BP_APP_SHORTCUTS_INITIALIZED", true)
                        putBoolean("dralalio.launcher.key.N_SHORTCUTS_INITIALIZED", false)
                    }
                }
                if (oldVersion <= 136) {
                    putBoolean("dralalio.launcher.key.BP_APP_SHORTCUTS_INITIALIZED", false)
                    putBoolean("dralalio.launcher.key.N_SHORTCUTS_INITIALIZED", false)
                }
                if (oldVersion <= 140) {
                    putBoolean("dralalio.launcher.key.N_SHORTCUTS_INITIALIZED", false)
                }
                if (oldVersion <= 157) {
                    remove("dralalio.launcher.key.CHANGELOG_VERSION_CODE")
                    putInt("dralalio.launcher.key.CHANGELOG_VERSION_CODE", 156)
                }
                if (oldVersion <= 161) {
                    putBoolean("dralalio.launcher.key.NEW_YEAR_SPECIAL", true)
                }
                if (oldVersion < 290) {
                    if (getBoolean("dralalio.launcher.key.LIMIT_MOST_USED_APPS", false)) {
                        putBoolean("dralalio.launcher.key.SHOW_MOST_USED_APPS", false)
                    }
                    remove("dralalio.launcher.key.LIMIT_MOST_USED_APPS")
                }
                if (oldVersion < 340) {
                    ReinitItemInfoTask(launcherHost, ReinitItemInfoTask.ReinitializationType.APP_FLAGS)
                }
                if (oldVersion < 390) {
                    remove("dralalio.launcher.key.WEATHER_ALLOW_LEGACY")
                }
                if (oldVersion < 401) {
                    // turn the swap off for versions before 400 or when the clock widget is not enabled
                    if (getBoolean("dralalio.launcher.key.SWAP_CLOCK_WITH_WIDGET", false) &&
                        (oldVersion < 400 || !launcherHost.widgetSettings.clockWidget.isEnabled)
                    ) {
                        putBoolean("dralalio.launcher.key.SWAP_CLOCK_WITH_WIDGET", false)
                    }
                }
                if (oldVersion < 410) {
                    // remove custom color overrides
                    remove("dralalio.launcher.key.WALLPAPER_PRIMARY_COLOR_UNDERNEATH_WHITE_TEXT")
                    remove("dralalio.launcher.key.WALLPAPER_IS_PRIMARY_TEXT_COLOR_LIGHT")
                    launcherHost.updateChecker.setFirstStartTime(
                        try {
                            // The install time of the package is used as the first start time; if
                            // that package is not found, the current time is used instead.
                            launcherHost.appContext.packageManager.getPackageInfo("dralalio.launcher", 0).firstInstallTime
                        } catch (e: PackageManager.NameNotFoundException) {
                            System.currentTimeMillis()
                        })
                    launcherHost.widgetUpdater.updateWidgets(launcherHost)
                }
                if (oldVersion < 424) {
                    launcherHost.appManager.loadApps()
                }
                apply()
            }

            // Launched on the host's scope after the editor is applied, so it runs asynchronously
            // and runBootBlocking does not wait for it.
            launcherHost.launch(block = VersionUpgradeTask(oldVersion, launcherHost, newVersion))
        }

    companion object {

        /**
         * A missing key reads as 0.
         */
        fun getBootState(preferences: SharedPreferences): Int {
            return preferences.getInt("dralalio.launcher.key.BOOT_STATE", 0)
        }
    }
}
