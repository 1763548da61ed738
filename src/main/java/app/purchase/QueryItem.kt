package app.purchase

import dralalio.launcher.core.LauncherHost
import dralalio.launcher.scrollbar.NotificationItem
import dralalio.launcher.scrollbar.Section

/**
 * A row of fixed id at the top of a page, [position] its order among the page's cards: the clock card
 * ([ClockSettingsItem]) builds on it. Made from a [Section] it is the first row of the search results: the space
 * under the search bar, in the header section of the scrollbar, a plain view (type 1) that takes no taps and shows
 * nothing of its own.
 */
open class QueryItem(
    host: LauncherHost,
    viewType: Int,
    id: Long,
    open val position: Int,
    override val section: Section = NotificationItem.emptySection
) : ScrollItemListener(host, viewType, id) {

    constructor(host: LauncherHost, section: Section) : this(host, 1, QUERY_ITEM_ID, 0, section)

    /** The host, as the cards call it. */
    protected fun launcher(): LauncherHost = launcher

    /** The host's context, to start activities from the card. */
    protected val hostContext get() = context

    override fun onBindViewHolderInternal(holder: HomeAdapter.BaseViewHolder) {
        // The row's layout has no content to fill.
    }

    override fun isContentSame(other: ScrollItemListener): Boolean =
        other is QueryItem && other.viewType() == viewType() && other.section == section

    companion object {
        private const val QUERY_ITEM_ID = 25769803778L
    }
}
