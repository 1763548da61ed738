/*
 * Suspend function object that gets the default SharedPreferences for the context and reads one
 * key before returning, so callers receive preferences that are already loaded.
 */
package dralalio.launcher.core

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import kotlinx.coroutines.CoroutineScope

internal class SharedPreferencesTask(
    private val context: Context
) : suspend (CoroutineScope) -> SharedPreferences {
    override suspend fun invoke(scope: CoroutineScope): SharedPreferences {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        // Reading a value waits until the preferences file has been loaded
        prefs.getInt("dralalio.launcher.key.BOOT_STATE", 0)
        return prefs
    }
}
