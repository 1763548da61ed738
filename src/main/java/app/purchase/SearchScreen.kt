/*
 * Builds the search screen's scrolling list from the typed query. setQuery records the old and new
 * query and asks for a rebuild. updateHsiList then either builds the empty-query list or runs the
 * full search off the main thread. Sesame delivers asynchronous results through onComplete, which
 * keeps only the newest results for the current query and triggers another rebuild. onPause saves
 * a non-empty query and clears the query state.
 */
package app.purchase

import android.text.TextUtils
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.scrollbar.NotificationItem
import dralalio.launcher.sesame.SesameEntry
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import ninja.sesame.lib.bridge.v1.SearchResults
import ninja.sesame.lib.bridge.v1.SesameShortcut
import ninja.sesame.lib.bridge.v1.SuggestOnComplete

class SearchScreen(
    host: LauncherHost,
    callback: ScreenCallback
) : AsyncUpdateScreen(host, ScreenType.SEARCH, arrayOf(9), callback),
    SuggestOnComplete {

    /**
     * Orders app matches by where the query was found in the title. For the query "ma", the title
     * "Xmail" gets position 1 and sorts before a title where "ma" is found at position 3.
     */
    class AppMatch(val app: ScreenItem, private val position: Int) : Comparable<AppMatch>
    {
        override fun compareTo(other: AppMatch) = position - other.position
    }

    private var query: String = ""

    private val queryEntry = QueryItem(host, NotificationItem.emptySection)

    /**
     * Holds the query from before the last setQuery call. updateHsiList compares lengths with it
     * to tell whether exactly one character was typed.
     */
    private var previousQuery = ""

    private val appSource = host.itemModel

    private val queryNormalizer = QueryNormalizer(host)

    /**
     * Holds the newest accepted Sesame results for the current query. It is cleared on every query
     * change, so onComplete accepts the first batch for a new query.
     */
    internal var lastResults: SearchResults? = null

    private fun matchApp(item: ScreenItem, query: String, forceIdentical: Boolean) : AppMatch? {
        // A one-character query must be a prefix of the title. The search is case-sensitive, so
        // with "m", "Maps" would not match, while "mail" would.
        if (forceIdentical && !item.title.startsWith(query)) return null
        val itemMatch = item.title.indexOf(query)
        return if (itemMatch != -1) AppMatch(item, itemMatch) else null
    }

    private fun resolveShortcut(shortcut: SesameShortcut): SesameEntry? {
        return SesameEntry(launcher, shortcut)
    }

    /**
     * Returns null when the scope is cancelled part way. Rows are ordered as: the query row,
     * visible app matches, blacklisted matches, Sesame shortcuts, the first quick-search result,
     * suggestions from results, and finally the suggestion row.
     */
    internal fun buildResults(query: String, results: SearchResults?, scope: CoroutineScope) : List<ScrollItemListener>?
    {
        val normalized = queryNormalizer.normalize(query)
        // The single-character rule depends on the normalized length, while searchFor below
        // receives the raw query.
        val forceIdentical = normalized.length == 1

        val topMatches = mutableListOf<AppMatch>()
        appSource.getSortedItems().filter { !launcher.blacklist.contains(it) }.forEach { item ->
            val itm = matchApp(item, normalized, forceIdentical)
            if (itm != null) topMatches.add(itm)
        }
        // The sort is stable, so apps matched at the same position keep the order of
        // getSortedItems.
        topMatches.sort()

        val footerMatches = mutableListOf<AppMatch>()
        launcher.blacklist.items.forEach { item ->
            val itm = matchApp(item, normalized, forceIdentical)
            if (itm != null) footerMatches.add(itm)
        }
        footerMatches.sort()

        // Stops before the shortcut search when the build has been cancelled.
        if (!scope.isActive) return null

        // A callback is passed only for queries of two or more characters. Only those queries
        // receive later results through onComplete.
        val searchResults = if (!forceIdentical) launcher.shortcutHelper.let { helper ->
            helper.searchFor(query, if (query.length >= 2) this@SearchScreen else null)
        } else null

        if (!scope.isActive) return null

        val items = mutableListOf<ScrollItemListener>()

        items.add(queryEntry)

        // the first entry added after the query item gets the hotkey highlight
        val size = items.size

        // The first top match gets the hotkey highlight.
        topMatches.forEach { item ->
            val highlight = if (items.size == size) HighlightType.SE_HI_OPEN_HOTKEY else HighlightType.SE_HI_NONE
            items.add(EntryHintItem(launcher, item.app, highlight))
        }

        // Blacklisted matches are always marked hidden. Because they still raise items.size, later
        // shortcut rows cannot take the hotkey once any blacklisted app has matched.
        footerMatches.forEach { item ->
            items.add(EntryHintItem(launcher, item.app, HighlightType.SE_HI_HIDDEN))
        }

        searchResults?.shortcutResults?.forEach { shortcut ->
            val item = resolveShortcut(shortcut)
            if (item != null) {
                val highlight = if (items.size == size) HighlightType.SE_HI_OPEN_HOTKEY else HighlightType.SE_HI_NONE
                items.add(EntryHintItem(launcher, item, highlight))
            }
        }

        val aqsItem: SesameShortcut? = searchResults?.run { quickSearchResults?.firstOrNull() }
        if (aqsItem != null) {
            val quickSearch = resolveShortcut(aqsItem)
            if (quickSearch != null) {
                val highlight = if (items.size == size) HighlightType.SE_HI_OPEN_HOTKEY else HighlightType.SE_HI_NONE
                items.add(EntryHintItem(launcher, quickSearch, highlight))
            }
        }

        results?.suggestions?.forEach { shortcut ->
            items.add(resolveShortcut(shortcut)?.let {
                EntryHintItem(launcher, it,
                    if (items.size == size) HighlightType.SE_HI_OPEN_HOTKEY else HighlightType.SE_HI_NONE)
            } ?: return@forEach)
        }

        if (!forceIdentical) {
            items.add(SearchSuggestionItem(launcher, this))
        }

        return items
    }

    override fun onPause() {
        super.onPause()
        if (!TextUtils.isEmpty(query))
            launcher.searchSection.saveQuery(query)
        // Resetting both fields means that text typed after resuming is not counted as a
        // one-character addition.
        query = ""
        previousQuery = ""
    }

    override fun createHeader() = HeaderState(query, true)

    override suspend fun updateHsiList() {
        val currentQuery = AtomicReference<String?>(query)
        val itms = if (currentQuery.get()!!.isEmpty()) {
            // empty query search field
            emptyQueryItems()
        } else {
            // query present, delay when the query is longer than 4 symbols, its length is not
            // a power of two and exactly one symbol was added
            val len = currentQuery.get()!!.length
            // The delay applies when the length is above 4, is not a power of two, and grew by
            // exactly one. At length 6, 5 and 6 gives 4, so the update waits 500 ms. At length 8,
            // 7 and 8 gives 0, so there is no wait.
            if (len > 4 && (len - 1).and(len) != 0 && len - previousQuery.length == 1)
                delay(SORT_DELAY)
            withContext(Dispatchers.Default, HsiUpdateContinuation(this, currentQuery))
        }
        // A null list leaves the current rows unchanged.
        if (itms != null) updateList(itms)
    }

    fun getQuery() = query

    fun setQuery(query: String) {
        // This must be set before query is overwritten.
        previousQuery = this.query
        this.query = query
        notifyQueryChanged()
    }

    /** A new query: Sesame's results for the old one are dropped, and the rows are built for the new one. */
    private fun notifyQueryChanged() {
        lastResults = null
        updateHsiListAndScrollbar()
    }

    override fun onComplete(results: SearchResults) {
        val old = lastResults
        // Results are accepted only for the trimmed current query. A second batch replaces the
        // first only if its iter is higher for the same term. For example, if iter 3 is stored, a
        // late iter 2 is dropped.
        if (results.queryTerm == query.trim() &&
            (old == null || (old.iter < results.iter && old.queryTerm == results.queryTerm))) {
            lastResults = results
            updateHsiListAndScrollbar()
        }
    }

    internal suspend fun emptyQueryItems(): List<ScrollItemListener> = withContext(Dispatchers.Default) {
        val recents = launcher.appManager.getRecentAppIds()
        val shortcuts = launcher.shortcutHelper.installedList
        val pinned = launcher.shortcutHelper.hotkeyList
        val hasShortcutInfo = recents.isNotEmpty() || shortcuts.isNotEmpty()

        // With no recents, installed shortcuts or pinned hotkeys, only an empty list is returned,
        // not even the query row.
        if (!hasShortcutInfo && pinned.isEmpty()) return@withContext ArrayList<ScrollItemListener>(0)

        // the home feed: the items of the default feed "Favorites" (type 0), which the empty query doesn't repeat
        val feedTop = launcher.database.feedDao().getFeedItems(FAVORITES_FEED, 0).mapNotNull { launcher.itemModel.makeItem(it) }
        val items = mutableListOf<ScrollItemListener>()

        items.add(queryEntry)

        // the first entry added after the query item gets the hotkey highlight
        val size = items.size

        if (hasShortcutInfo) {
            // Recent ids come before installed shortcuts. Index i below tells them apart, so only
            // the recents are marked as recently installed.
            val combined = recents + shortcuts
            val matched = combined.mapIndexed { i, id ->
                var shortcut: ScreenItem? = launcher.itemModel.itemAt(id.toInt())
                // An item is kept only if it is removable and not among the feed items.
                if (shortcut != null && !(shortcut.isRemovable && shortcut !in feedTop))
                    shortcut = null

                return@mapIndexed if (shortcut != null) EntryHintItem(launcher, shortcut,
                    if (i < recents.size) HighlightType.SE_HI_RECENTLY_INSTALLED
                                        else HighlightType.SE_HI_NONE)
                                                else null
            }
            items.addAll(matched.filterNotNull())
        }

        // A pinned hotkey gets the hotkey highlight only when no recent or shortcut row was added
        // before it.
        pinned.forEach {
            val highlight = if (items.size == size) HighlightType.SE_HI_OPEN_HOTKEY else HighlightType.SE_HI_NONE
            items.add(EntryHintItem(launcher, resolveShortcut(it)
                ?: return@forEach, highlight))
        }

        items
    }

    companion object {
        /**
         * Used as milliseconds by the delay in updateHsiList.
         */
        private const val SORT_DELAY = 500L
        private const val FAVORITES_FEED = 4
    }
}
