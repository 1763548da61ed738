package dralalio.launcher.core

import android.content.SharedPreferences

/** The settings as read from the preferences at boot: [reset] forgets the snapshot, [load] reads it again. */
class SettingsStore(private val preferences: SharedPreferences) {
    var current: Map<String, *> = emptyMap<String, Any>()
        private set

    fun reset() {
        current = emptyMap<String, Any>()
    }

    fun load() {
        current = HashMap(preferences.all)
    }
}
