/*
 * Searches icon names for a query off the main thread as soon as an instance is built, and hands
 * the matches to the callback. The constructor starts a coroutine on the launcher host and runs
 * the search on the Default dispatcher. It then calls onIconsLoaded back in the launcher's
 * context. A null or empty query yields an empty list and an empty query string.
 */
package dralalio.launcher.icon

import dralalio.launcher.core.LauncherHost
import java.util.Locale
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.purchase.QueryNormalizer

internal class SearchCustomIconTask(
    private val launcher: LauncherHost,
    private val callback: CustomIconSearch,
    private val folders: List<IconGroup>,
    private val icons: List<CustomIcon>,
    private val prefix: String?,
    private val query: String?,
    private val normalizer: QueryNormalizer
) {

    init {
        // Work starts during construction, so every constructor argument must be ready; results
        // arrive only through the callback.
        launcher.launch {
            val result = withContext(Dispatchers.Default) { search() }
            callback.onIconsLoaded(result)
        }
    }

    private fun search(): SearchResult {
        val safeQuery = query
        if (safeQuery.isNullOrEmpty()) {
            return SearchResult(ArrayList(), "")
        }

        // The normalized, lowercased text is also returned in SearchResult, so the callback sees
        // exactly what was matched.
        val normalized = normalizer.normalize(safeQuery, false).lowercase(Locale.getDefault())
        val results = filterIcons(prefix, normalized, icons, folders)
        return SearchResult(results, normalized)
    }

    private fun filterIcons(
        prefix: String?,
        query: String,
        icons: List<CustomIcon>,
        folders: List<IconGroup>
    ): List<CustomIcon> {
        val result = mutableListOf<IndexedIcon>()
        if (query.isNotEmpty()) {
            // A query starting with the prefix searches the given icons; otherwise the first group's items are searched
            if (!prefix.isNullOrEmpty() && query.startsWith(prefix)) {
                for (icon in icons) {
                    // Matching is by substring: the index is the first occurrence, so "cam" in
                    // "webcam" gives 3.
                    val index = icon.item.name.indexOf(query)
                    if (index != -1) {
                        result.add(IndexedIcon(icon, index))
                    }
                }
            } else if (folders.isNotEmpty()) {
                val folder = folders[0]
                for (item in folder.getItems()) {
                    val index = item.name.indexOf(query)
                    if (index != -1) {
                        result.add(IndexedIcon(CustomIcon(launcher, callback, item), index))
                    }
                }
                // Only this branch is sorted; the prefix branch keeps the input order of icons.
                result.sortWith(IndexComparator())
            }
        }
        val icons: MutableList<CustomIcon> = ArrayList(result.size)
        for (i in result) {
            icons.add(i.icon)
        }
        return icons
    }

    class IndexedIcon(val icon: CustomIcon, val index: Int)

    class SearchResult(val icons: List<CustomIcon>, val query: String)

    internal inner class IndexComparator : Comparator<IndexedIcon> {
        override fun compare(o1: IndexedIcon, o2: IndexedIcon): Int {
            // Orders by ascending match position, so names where the query appears earlier come
            // first; sortWith is stable, so ties keep group order.
            return o1.index - o2.index
        }
    }
}
