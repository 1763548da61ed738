/*
 * Changes one shortcut's pinned state as a coroutine body that a caller runs with a scope.
 * Shortcuts with action 0 go to the system shortcut service when FeatureFlags.useSystemPinning is
 * set. All others are changed in the launcher database, and the collected ShortcutResult is then
 * passed on through onItemsReady.
 */
package dralalio.launcher.shortcut

import dralalio.launcher.util.FeatureFlags
import common.ErrorReporter
import common.ShortcutResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Change [shortcut]'s pinned state to [pin].
 */
internal class ChangePinnedStateCoroutine(
    private val shortcutManager: ShortcutManager,
    private val shortcut: ShortcutItem,
    private val pin: Boolean
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Both conditions must hold for the system path, and that path builds no ShortcutResult
        // and never calls onItemsReady.
        if (shortcut.action == 0 && FeatureFlags.useSystemPinning) {
            // let the system shortcut service change the pinned state
            withContext(Dispatchers.IO) {
                val user = shortcut.user
                shortcutManager.systemShortcuts.setPinned(user, shortcut.shortcutId, pin)
            }
        } else {
            withContext(Dispatchers.IO) {
                val resultCallback = ShortcutResult(shortcutManager.launcher)
                val entityFactory = ShortcutEntityFactory(shortcutManager.launcher)
                val shortcutStore = shortcutManager.launcher.database.getShortcutStore()

                // Any exception is reported and swallowed, so the result still reaches
                // onItemsReady, possibly empty.
                try {
                    if (pin) {
                        // If nothing is stored for this intent URI, the empty result is returned
                        // early and is still delivered to onItemsReady.
                        val pinned = shortcutStore.lookupStoredValue(shortcut.record.getIntentUri())
                            ?: return@withContext resultCallback

                        entityFactory.setPinnedFlag(pinned, pin)
                        shortcutStore.update(pinned)

                        resultCallback.add(shortcut)
                    } else {
                        val record = shortcut.record
                        val database = shortcutManager.launcher.database
                        // Unpinning writes layout info, then sort order, then the store, and
                        // nothing here rolls back earlier writes if a later one throws.
                        database.getLayoutInfo().updateEnabled(
                            record.getIntentUri(),
                            record.getPackageName()
                        )
                        database.getDisabledMessage().setSortOrder(
                            record.getShortcutId(),
                            1
                        )

                        shortcutStore.setPinnedState(record.getIntentUri())
                        resultCallback.addEntity(record)
                    }
                } catch (e: Exception) {
                    ErrorReporter.report(e)
                }

                // withContext returns this result, so onItemsReady runs back on the caller's
                // context after the IO work.
                resultCallback
            }.onItemsReady()
        }
    }
}
