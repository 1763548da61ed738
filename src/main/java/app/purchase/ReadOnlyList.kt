/*
 * Makes a list of Element itself an Element. List reads, equality, hash and text all follow the
 * wrapped list.
 */
package app.purchase

class ReadOnlyList(private val items: List<Element>) : Element(), List<Element> by items {
    override fun equals(other: Any?): Boolean {
        // Equal to any List with the same elements in order, including another ReadOnlyList.
        return items == other
    }

    override fun hashCode(): Int {
        return items.hashCode()
    }

    override fun toString(): String {
        // Prints the elements comma-separated inside brackets, with no spaces, for example [a,b].
        return items.joinToString(separator = ",", prefix = "[", postfix = "]")
    }
}
