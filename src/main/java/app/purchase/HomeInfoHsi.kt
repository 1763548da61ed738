package app.purchase

import android.view.View
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.scrollbar.Section

/**
 * The card of an item ([info]) on the home page: the item's row ([FlingPage]: its title and icon, a tap opens it),
 * [position] its place among the page's item cards of its [clockType] (the most-used apps come after the clock
 * card; the others, [ClockType.NONE], after the clock, media and widget cards). Its label goes when the user hides the labels.
 */
open class HomeInfoHsi(host: LauncherHost, @get:JvmName("info") val info: ItemInfo, override val position: Int,
                       override val clockType: ClockType = ClockType.NONE) :
    ScrollItemListener(host, 0, info.itemInfoId.packedValue.toLong()), ClockSource, InfoHsiInterface {

    // the row's own behaviour; the card adds its place on the page
    private var row: BaseLauncherPage = FlingPage(host, 0, info, 0L, info.layoutInfo, false)

    private var hideLabel = false

    /** The row takes what [transform] makes of it (its notification dot); returns this card. */
    fun decorate(transform: (BaseLauncherPage) -> BaseLauncherPage): HomeInfoHsi {
        row = transform(row)
        return this
    }

    /** The card binds to the holder of its row (a row with a notification dot has its own). */
    override fun viewType(): Int = row.viewType()

    override val section: Section
        get() = row.section

    override fun getInfo(): ScreenItem = info

    override fun flags(): Int = row.flags()

    override fun setHideDesktopLabels(hide: Boolean) {
        hideLabel = hide
    }

    override fun onBindViewHolder(holder: HomeAdapter.BaseViewHolder, view: View) {
        row.onBindViewHolder(holder, view)
        view.restoreCardBackground()
        (holder as ItemViewHolder).getTitleView()?.visibility = if (hideLabel) View.GONE else View.VISIBLE
    }

    override fun onClick(holder: HomeAdapter.BaseViewHolder, view: View) = row.onClick(holder, view)

    override fun onLongClick(holder: HomeAdapter.BaseViewHolder, view: View): Boolean = row.onLongClick(holder, view)

    override fun onSwiped(position: Int, direction: Int) = row.onSwiped(position, direction)

    override fun isContentSame(other: ScrollItemListener): Boolean =
        other is HomeInfoHsi && other.hideLabel == hideLabel && row.isContentSame(other.row)
}
