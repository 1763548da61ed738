package app.purchase

import android.content.SharedPreferences

/**
 * The last queries typed into the home search (the host's `searchSection`), newest first, kept in the preferences.
 */
class SearchHistory(private val preferences: SharedPreferences) {

    // The kept queries, newest first
    private fun queries(): List<String> =
        preferences.getString(KEY, null)?.split('\n')?.filter { it.isNotEmpty() } ?: emptyList()

    /** Keeps [query] as the newest one (once), dropping the oldest beyond [MAX_QUERIES]. */
    fun saveQuery(query: String) {
        val queries = (listOf(query) + queries().filter { it != query }).take(MAX_QUERIES)
        preferences.edit().putString(KEY, queries.joinToString("\n")).apply()
    }

    private companion object {
        const val KEY = "dralalio.launcher.key.SEARCH_HISTORY"
        const val MAX_QUERIES = 10
    }
}
