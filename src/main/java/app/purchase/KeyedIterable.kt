/*
 * Iterates items of type T and derives a key of type K from any item.
 */
package app.purchase

interface KeyedIterable<out T, K> {
    fun itemIterator(): Iterator<T>

    fun keyOf(item: @UnsafeVariance T): K
}
