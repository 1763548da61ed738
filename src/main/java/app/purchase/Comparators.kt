/*
 * Supplies comparison helpers, including an ordering that places null before any non-null value.
 */
package app.purchase

public fun <T : Comparable<T>> naturalOrder(): Comparator<T> {
    @Suppress("UNCHECKED_CAST")
    return NaturalOrderComparator as Comparator<T>
}

public fun <T : Comparable<*>> compareNullable(a: T?, b: T?): Int {
    if (a === b) return 0
    // Null sorts first, so compareNullable(null, x) returns -1.
    if (a == null) return -1
    if (b == null) return 1

    @Suppress("UNCHECKED_CAST")
    a as Comparable<T>
    return a.compareTo(b)
}
