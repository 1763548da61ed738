package dralalio.launcher.savesystem

import android.content.Context

/**
 * Remote configuration. The remote config service has no server here, so no key has a remote value: every
 * getter answers "none" (null or empty) and its callers fall back to the defaults their keys imply.
 */
class RemoteConfigManager(private val context: Context) {

    /** The fetched values by key; nothing is fetched from a server here, see [activate]. */
    private var values: Map<String, Any> = emptyMap()

    private val listeners = java.util.concurrent.CopyOnWriteArrayList<SaveStateListener>()

    /** The remote value of [key], else its default ([DEFAULTS]), null when there is neither. */
    fun getValue(key: String): Any? = values[key] ?: DEFAULTS[key]

    fun getLongOrNull(key: String): Long? = getLong(key)

    /** Makes [fetched] the current values, as a finished fetch does, and tells the registered listeners. */
    fun activate(fetched: Map<String, Any>) {
        values = fetched
        listeners.forEach { it.onStart() }
    }

    fun getBoolean(key: String): Boolean? = getValue(key) as? Boolean

    fun getLong(key: String): Long? = (getValue(key) as? Number)?.toLong()

    /** The remote string list of [key], empty when there is none. */
    fun getStringList(key: String): List<String> =
        (getValue(key) as? List<*>)?.filterIsInstance<String>() ?: emptyList()

    /** The remote int list of [key], null when there is none. */
    fun getList(key: String): List<Int>? = (getValue(key) as? List<*>)?.filterIsInstance<Number>()?.map { it.toInt() }

    /** The remote string of [key], null when there is none. */
    fun getString(key: String): String? = getValue(key) as? String

    /** Tells [listener] that the values are ready: at once, as nothing is ever fetched here. */
    fun register(listener: SaveStateListener) {
        listeners.add(listener)
        listener.onStart()
    }

    companion object {
        /** The values in force until a fetch brings others: this build (430) is current and not blacklisted. */
        val DEFAULTS: Map<String, Any> = mapOf(
            "min_version" to 430L,
            "blacklisted_versions" to emptyList<Int>()
        )
    }
}
