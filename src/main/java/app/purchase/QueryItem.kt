package app.purchase

import dralalio.launcher.core.LauncherHost
import dralalio.launcher.scrollbar.Section

/**
 * The first row of the search results: the space under the search bar, in the header [section] of the scrollbar.
 * It is a plain view (type 1) that takes no taps and shows nothing of its own.
 */
class QueryItem(host: LauncherHost, override val section: Section) : ScrollItemListener(host, 1, QUERY_ITEM_ID) {

    override fun onBindViewHolderInternal(holder: HomeAdapter.BaseViewHolder) {
        // The row's layout has no content to fill.
    }

    override fun isContentSame(other: ScrollItemListener): Boolean = other is QueryItem && other.section == section

    companion object {
        private const val QUERY_ITEM_ID = 25769803778L
    }
}
