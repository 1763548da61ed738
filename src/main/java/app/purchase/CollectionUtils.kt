package app.purchase

object CollectionUtils {

    fun <T> newList(): MutableList<T> = ArrayList()

    fun <T> emptyList(): List<T> = kotlin.collections.emptyList()

    fun <T> singletonList(item: T): List<T> = java.util.Collections.singletonList(item)

    /** The first element; throws if [items] is empty. */
    fun <T> first(items: Iterable<T>): T = items.first()

    fun <T> firstOrNull(items: Iterable<T>?): T? = items?.firstOrNull()

    /** One list with the elements of [lists], in order. */
    fun <T> concat(vararg lists: List<T>): List<T> {
        val result = ArrayList<T>(lists.sumOf { it.size })
        for (list in lists) {
            result.addAll(list)
        }
        return result
    }

    fun <T> toMutableList(items: Collection<T>): MutableList<T> = ArrayList(items)

    fun <T> sortWith(list: MutableList<T>, comparator: Comparator<in T>) {
        list.sortWith(comparator)
    }

    fun <T> copyOf(items: List<T>): List<T> = ArrayList(items)

    /** [items] followed by [more], as a new list. */
    fun <T> plus(items: List<T>, more: List<T>): List<T> = items + more

    fun <T> contains(items: List<T>, item: T): Boolean = items.contains(item)
}
