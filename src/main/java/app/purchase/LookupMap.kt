/*
 * Extends the read-only Map with lookup, which returns V itself rather than get's nullable V.
 */
package app.purchase

internal interface LookupMap<K, out V> : Map<K, V> {
    fun lookup(key: K): V
}
