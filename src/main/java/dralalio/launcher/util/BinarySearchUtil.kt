package dralalio.launcher.util

/** Reading the results of [java.util.Collections.binarySearch]. */
object BinarySearchUtil {
    /** Where the searched key goes in the list: a missing key comes back as -(insertion point) - 1, a found one as its index. */
    fun insertionPoint(searchResult: Int): Int = if (searchResult < 0) -searchResult - 1 else searchResult
}
