/*
 * Runs one-time migration steps chosen by comparing oldVersion with fixed thresholds, then stores
 * newVersion in preferences. Each step is checked on its own: upgrading from 380 runs all three
 * (the shortcut step also needs FeatureFlags.allPackageUsers), while upgrading from 391 runs only
 * the item-info reinit.
 */
package dralalio.launcher.core

import dralalio.launcher.shortcut.UpdateShortcutTask
import dralalio.launcher.util.FeatureFlags
import app.purchase.CacheKey
import app.purchase.CollectionUtils
import app.purchase.ReinitItemInfoTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class VersionUpgradeTask(
    private val oldVersion: Int,
    private val launcher: LauncherHost,
    private val newVersion: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (oldVersion < 381) {
            launcher.lockScreenManager.determineUseWorkaroundAutomatically()
        }
        if (oldVersion < 390 && FeatureFlags.allPackageUsers) {
            // The DAO query runs on the IO dispatcher, and the shortcut update after it runs on
            // the caller's dispatcher.
            val allKeys = withContext(Dispatchers.IO) {
                CollectionUtils.concat(
                    launcher.databaseHolder.appInfoDao().getAllItems().map { CacheKey(it.packageName, it.user) }
                )
            }
            UpdateShortcutTask(launcher, launcher.shortcutHost, allKeys, true, false).doInBackground()
        }
        if (oldVersion < 392) {
            ReinitItemInfoTask(
                launcher,
                ReinitItemInfoTask.ReinitializationType.APP_ALL_PROPERTIES,
                false
            ).doInBackground()
        }
        // Written last, so the new version is saved only after every applicable step has returned.
        launcher.preferences.edit().putInt("dralalio.launcher.key.VERSION_NAME", newVersion).apply()
    }
}
