package app.purchase

import android.content.Context
import android.view.View
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.scrollbar.NotificationItem
import dralalio.launcher.scrollbar.Section
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.atomic.AtomicLong

/**
 * A row of the home list. [viewType] picks the view holder [HomeAdapter] creates for it; [stableId] is the
 * adapter's stable id (rows without a fixed id get a unique one).
 */
abstract class ScrollItemListener(
    host: LauncherHost,
    private val viewType: Int,
    private val stableId: Long = nextId.getAndIncrement()
) {
    protected val launcher: LauncherHost = host

    protected val context: Context
        get() = launcher.context

    /** Work of this row (icon loads) runs in the host's scope. */
    val scope: CoroutineScope
        get() = launcher

    /** The fast scrollbar section the row belongs to. */
    open val section: Section
        get() = NotificationItem.emptySection

    /** True for the header row that starts a scrollbar section. */
    open val isSectionStart: Boolean
        get() = false

    /** The scrollbar jumped to [section]; rows that show something for it react. */
    open fun onSectionRemoved(section: Section) {}

    open fun viewType(): Int = viewType

    /** The user hid ([hide]) or showed the labels of the home page; rows without a label ignore it. */
    open fun setHideDesktopLabels(hide: Boolean) {}

    open fun getItemId(): Long = stableId

    /** Bits the adapter tests: 4 = the row starts a shortcut drag when selected. */
    open fun flags(): Int = 0

    /** Binds the row into [holder]; called by the adapter. */
    fun bindItem(holder: HomeAdapter.BaseViewHolder) {
        onBindViewHolder(holder, holder.itemView)
    }

    open fun onBindViewHolder(holder: HomeAdapter.BaseViewHolder, view: View) {
        bindViewHolder(holder)
    }

    open fun bindViewHolder(holder: HomeAdapter.BaseViewHolder) {
        onBindViewHolderInternal(holder)
    }

    /** Fills the holder's views with this row's content; rows that fill it in [bindHolder] keep this. */
    protected open fun onBindViewHolderInternal(holder: HomeAdapter.BaseViewHolder) = bindHolder(holder)

    /** Fills the holder's views with this row's content (the widget row's name for [onBindViewHolderInternal]). */
    open fun bindHolder(holder: HomeAdapter.BaseViewHolder) = bind(holder)

    /** Fills the holder's views with this row's content (TitledIconItem's name for [bindHolder]). */
    open fun bind(holder: HomeAdapter.BaseViewHolder): Unit =
        throw UnsupportedOperationException("${javaClass.name} binds no view holder")

    /** A tap on [view] of the row; rows that do nothing on a tap keep this. */
    open fun onClick(holder: HomeAdapter.BaseViewHolder, view: View) {}

    /** A long press on [view]; true when the row handled it. */
    open fun onLongClick(holder: HomeAdapter.BaseViewHolder, view: View): Boolean = false

    /** The row at [position] was swiped away in [direction]; only rows the item controller lets swipe get here. */
    open fun onSwiped(position: Int, direction: Int) {}

    /** A fling on the row at [velocityX], [velocityY] px/s; rows that react to it override this. */
    open fun onFling(velocityX: Int, velocityY: Int) {}

    /** The home list's adapter, which binds the row again ([HomeAdapter.itemNotifier]). */
    protected val adapter: HomeAdapter
        get() = launcher.homeController.getAdapter()

    /** True when [other] stands for the same row (it may show other content). */
    open fun isSameItem(other: ScrollItemListener): Boolean =
        other.viewType == viewType && other.getItemId() == getItemId()

    /** True when [other] shows the same content, so the row need not be bound again. */
    open fun isContentSame(other: ScrollItemListener): Boolean = this == other

    /** The content test of rows that compare what they show field by field: here only that [other] is the same row. */
    open fun isContentEqual(other: ScrollItemListener): Boolean = isSameItem(other)

    companion object {
        // Ids handed out to rows without a fixed id, above the fixed ones (6 shl 32 or n)
        private val nextId = AtomicLong(9L shl 32)
    }
}
