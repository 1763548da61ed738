/*
 * Exposes an ItemRegistry as a suspend function that ignores the given CoroutineScope and returns
 * the registry's items.
 */
package dralalio.launcher.notification

import common.ItemRegistry
import kotlinx.coroutines.CoroutineScope

internal class InstalledAppsLoader(private val registry: ItemRegistry) : suspend (CoroutineScope) -> List<app.purchase.AppShortcut> {
    override suspend fun invoke(scope: CoroutineScope): List<app.purchase.AppShortcut> = registry.getItems()
}
