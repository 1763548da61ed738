package app.purchase

import dralalio.launcher.core.LauncherHost
import ninja.sesame.lib.bridge.v1.SearchResults
import ninja.sesame.lib.bridge.v1.SesameShortcut
import ninja.sesame.lib.bridge.v1.SuggestOnComplete

/**
 * What the search screen asks beyond the launcher's own items (the host's `shortcutHelper`): the Sesame search and
 * hotkeys, and the apps to offer before anything is typed.
 */
class SesameSearch(private val host: LauncherHost) {

    @Volatile
    private var last: SearchResults? = null

    /**
     * Sesame's shortcut and quick-search results for [query] (none while Sesame isn't connected); suggestions go to
     * [callback]. The same query again (the screen rebuilds its rows once the suggestions came) gets the same results,
     * so that it starts no other suggestion search.
     */
    fun searchFor(query: String, callback: SuggestOnComplete?): SearchResults? =
        last?.takeIf { it.queryTerm == query.trim() }
            ?: SesameIntegration.search(query, 0, -1, true, callback, -1).also { last = it }

    /** The apps Sesame offers first. */
    val hotkeyList: List<SesameShortcut>
        get() = SesameIntegration.getAppShortcuts(MAX_APPS)

    /**
     * The ids of the apps launched most in the last [HISTORY_DAYS] days, most launched first; read from the launch
     * history, so it must not be called on the main thread.
     */
    val installedList: List<Int>
        get() {
            val now = System.currentTimeMillis()
            return host.database.historyDao().getTopItems(now - HISTORY_DAYS * DAY_MILLIS, now)
                .mapNotNull { it.entry?.itemInfoId }
                .filter { it.itemType == 0 }
                .map { it.itemId }
                .take(MAX_APPS)
        }

    private companion object {
        const val HISTORY_DAYS = 7L
        const val DAY_MILLIS = 24 * 60 * 60 * 1000L
        const val MAX_APPS = 5
    }
}
