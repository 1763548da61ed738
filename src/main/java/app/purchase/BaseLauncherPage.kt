package app.purchase

import android.content.res.Resources
import android.view.View
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.scrollbar.Section

/**
 * A row that shows one [item] of the item model: its [title] and its icon. A tap on the row opens the item.
 */
abstract class BaseLauncherPage(
    host: LauncherHost,
    viewType: Int,
    val item: ScreenItem,
    val title: CharSequence = item.charSequenceTitle,
) : ScrollItemListener(host, viewType, item.itemInfoId.packedValue.toLong()), InfoHsiInterface {

    protected val resources: Resources
        get() = context.resources

    override val section: Section
        get() = item.layoutInfo

    fun isDraggable(): Boolean = item.isDraggable

    override fun getInfo(): ScreenItem = item

    // The row's index in its home list (-1 until set)
    private var position = -1

    open fun getPosition(): Int = position

    open fun setPosition(position: Int) {
        this.position = position
    }

    override fun onBindViewHolderInternal(holder: HomeAdapter.BaseViewHolder) {
        val itemHolder = holder as ItemViewHolder
        itemHolder.getTitleView()?.text = title
        // the icon at the size chosen in the look settings
        itemHolder.getIconImageView()?.let { with(launcher.iconManager) { it.setViewSize() } }
        item.loadIconAsyncInto(itemHolder)
    }

    override fun onClick(holder: HomeAdapter.BaseViewHolder, view: View) {
        if (view === holder.itemView) {
            item.open(launcher, view, this)
        } else {
            onActionClick(holder, view)
        }
    }

    /** A long press opens the item's details sheet (the host's item menu). */
    override fun onLongClick(holder: HomeAdapter.BaseViewHolder, view: View): Boolean {
        launcher.itemMenu.showDetails(item, view)
        return true
    }

    /** A tap on a view inside the row (not the row itself); opens the item unless the row has other actions. */
    open fun onActionClick(holder: HomeAdapter.BaseViewHolder, action: View) {
        item.open(launcher, action, this)
    }

    override fun isSameItem(item: ScrollItemListener): Boolean {
        return item is BaseLauncherPage && item.viewType() == viewType() && item.item == this.item
    }

    override fun isContentSame(other: ScrollItemListener): Boolean {
        return other is BaseLauncherPage && isSameItem(other) && other.title == title
    }

    override fun toString(): String = "${javaClass.simpleName}($item)"
}
