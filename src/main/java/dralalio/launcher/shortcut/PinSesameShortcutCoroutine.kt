/*
 * Builds a pinned shortcut entity from the block's id, app-shortcut flag and title, then stores
 * its enabled flags. It returns a ShortcutResult holding the new ShortcutItem. It runs on the
 * caller's dispatcher and returns the result even when a step fails.
 */
package dralalio.launcher.shortcut

import common.ErrorReporter
import common.ShortcutResult
import kotlinx.coroutines.CoroutineScope

internal class PinSesameShortcutCoroutine(
    private val block: PinSesameShortcutBlock
) : suspend (CoroutineScope) -> ShortcutResult {

    override suspend fun invoke(scope: CoroutineScope): ShortcutResult {
        val shortcutPinned = block.shortcutManager.launcher.database.getShortcutStore()
        val result = ShortcutResult(block.shortcutManager.launcher)
        val entityFactory = ShortcutEntityFactory(block.shortcutManager.launcher)
        try {
            val entity = entityFactory.createEntity(block.shortcutId, block.isAppShortcut, block.title)
            entityFactory.setPinnedFlag(entity, true)

            shortcutPinned.setEnabledFlags(entity)

            // A null from getIconResId throws IllegalStateException, which is caught below, so the
            // result comes back without the item.
            checkNotNull(
                shortcutPinned.getIconResId(
                    entity.getActivityName(),
                    entity.getPackageName()
                )
            ) { "id is null" }
                .also { id -> entity.setShortcutId(id) }
            result.add(ShortcutItem(block.shortcutManager.launcher, entity))

        } catch (ex: Exception) {
            ErrorReporter.report(ex)
        }
        return result
    }
}
