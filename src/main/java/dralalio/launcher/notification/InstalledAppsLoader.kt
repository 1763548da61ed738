package dralalio.launcher.notification

import common.ItemRegistry
import kotlinx.coroutines.CoroutineScope

internal class InstalledAppsLoader(private val registry: ItemRegistry) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? = registry.getItems()
}
