/*
 * Suspend function object; each invocation builds a new RemoteConfigManager from the stored
 * context and returns it to the caller.
 */
package dralalio.launcher.core

import android.content.Context
import dralalio.launcher.savesystem.RemoteConfigManager
import kotlinx.coroutines.CoroutineScope

internal class RemoteConfigTask(
    private val context: Context
) : suspend (CoroutineScope) -> RemoteConfigManager {
    override suspend fun invoke(scope: CoroutineScope): RemoteConfigManager {
        return RemoteConfigManager(context)
    }
}
