package app.purchase

/** Iterates the elements of [array] in order ([iteratorOf]). */
internal class ArrayIterator<T>(private val array: Array<T>) : Iterator<T> {
    private var index = 0

    override fun hasNext() = index < array.size

    override fun next(): T {
        if (index >= array.size) throw NoSuchElementException("$index")
        return array[index++]
    }
}
