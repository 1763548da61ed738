package app.purchase

import java.util.NoSuchElementException

fun <K, V> Map<K, V>.getOrFail(key: K): V {
    // LookupMap does its own lookup, so the missing-key check below is skipped for it.
    if (this is LookupMap<*, *>) {
        @Suppress("UNCHECKED_CAST")
        return (this as LookupMap<K, V>).lookup(key)
    }
    val value = get(key)
    // A null value only counts as missing when the key is absent too
    if (value == null && !containsKey(key)) {
        throw NoSuchElementException("Key $key is missing in the map.")
    }
    @Suppress("UNCHECKED_CAST")
    return value as V
}
