/*
 * Finds which package-and-user pairs have pinned shortcuts that differ between the launcher's
 * shortcut cache and the host. Building the object starts the check: the comparison runs on the IO
 * dispatcher, and a non-empty result is handed to the shortcut manager.
 */
package dralalio.launcher.shortcut

import app.purchase.CacheKey
import app.purchase.ShortcutHost
import dralalio.launcher.core.Launcher
import dralalio.launcher.util.UniqueArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class CheckShortcutsChangedTask(private val launcher: Launcher,
                                val cache: ShortcutManager,
                                private val installed: ShortcutHost) {
    init {
        launcher.launch {
            // Only the list comparison runs off the launcher's own context; the callback below
            // runs back in it.
            val changes = withContext(Dispatchers.IO) { computeChanges() }
            if (!changes.isEmpty()) {
                cache.onShortcutsChanged(changes)
            }
        }
    }



    fun computeChanges(): UniqueArrayList<CacheKey> {
        val shortcutCache = launcher.getModel().getShortcutCache()

        val changes = UniqueArrayList<CacheKey>()
        val outdated = ArrayList<Shortcut>()
        // Copies are used so that removing matched entries never alters the cache or the host
        // list.
        val cachedList = ArrayList(shortcutCache.getShortcuts())
        val installedList = ArrayList(installed.getPinnedShortcuts())
        cachedList.forEach { cached ->
            var index = -1
            var movedIndex = 0
            // Only the first matching installed shortcut is taken into account
            for (installed in installedList) {
                val equalId = cached.getShortcutId() == installed.getShortcutId()
                val equalPackage = cached.getPackageName() == installed.getPackageName()
                val equalUser = cached.getUserSerial() == installed.getUserSerial()
                if (equalId && equalPackage && equalUser) {
                    index = movedIndex
                    val uptodate = cached.getLastChangedTimestamp() == installed.getLastChangedTimestamp()
                    if (!uptodate) {
                        outdated.add(installed)
                    }
                    break
                }
                movedIndex++
            }

            if (index >= 0) {
                // Removing each match leaves only unmatched installed shortcuts; cached [A, B]
                // against installed [B, C] leaves [C].
                installedList.removeAt(index)
            } else {
                // A cached shortcut with no installed match counts as changed.
                outdated.add(cached)
            }
        }
        if (installedList.isNotEmpty()) {
            outdated.addAll(installedList)
        }

        // Several changed shortcuts from one package and user map to the same key.
        outdated.forEach { change ->
            val key = CacheKey(change.getPackageName(),
                    change.getUserSerial())
            changes.add(key)
        }
        return changes
    }
}
