package app.purchase

import android.app.SearchManager
import android.content.Intent
import android.view.View
import dralalio.launcher.R
import dralalio.launcher.core.LauncherHost

/**
 * The last row of the search results: search the web for the query typed on [screen].
 */
class SearchSuggestionItem(launcher: LauncherHost, screen: SearchScreen) : ScrollItemListener(launcher, 24) {
    private val query: String = screen.getQuery()

    override fun onBindViewHolderInternal(holder: HomeAdapter.BaseViewHolder) {
        (holder as ItemViewHolder).getTitleView()?.text =
            context.getString(R.string.search_web_for, query)
    }

    override fun onClick(holder: HomeAdapter.BaseViewHolder, view: View) {
        onClick(view)
    }

    /** Opens the web search for the query. */
    fun onClick(source: View) {
        val intent = Intent(Intent.ACTION_WEB_SEARCH)
            .putExtra(SearchManager.QUERY, query)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        source.context.startActivity(intent)
    }

    override fun isSameItem(other: ScrollItemListener): Boolean = other is SearchSuggestionItem

    override fun isContentSame(other: ScrollItemListener): Boolean =
        other is SearchSuggestionItem && other.query == query
}
