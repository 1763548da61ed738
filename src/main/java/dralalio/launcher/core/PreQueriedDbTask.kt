/*
 * Suspend function object that, when invoked, opens the save database through DatabaseOpener with
 * the stored context and wraps it in a DatabaseHolder.
 */
package dralalio.launcher.core

import android.content.Context
import dralalio.launcher.savesystem.DatabaseOpener
import kotlinx.coroutines.CoroutineScope

internal class PreQueriedDbTask(
    private val context: Context
) : suspend (CoroutineScope) -> DatabaseHolder {
    override suspend fun invoke(scope: CoroutineScope): DatabaseHolder {
        return DatabaseHolder(DatabaseOpener.open(context))
    }
}
