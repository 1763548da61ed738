package dralalio.launcher.util

import androidx.lifecycle.LiveData

/** Observable set of the keys (or items) that changed since the tracker was created. */
class ChangedKeyTracker<T> : LiveData<Set<T>>(emptySet()) {

    fun add(key: T) {
        val current = value ?: emptySet()
        if (key !in current) {
            value = current + key
        }
    }

    /** Adds [key] (ContextualProfilesDialog hands its plug-in results on with it). */
    fun post(key: T) = add(key)
}
