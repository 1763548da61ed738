/*
 * Wraps a ResizableWidget as one row of the home list. It binds the widget into an ItemHostWidget
 * holder with a fixed top padding and opens the item menu on a long press. Two rows count as the
 * same item only when they show the same widget with the same padding.
 */
package dralalio.launcher.widget

import android.view.View
import dralalio.launcher.R
import dralalio.launcher.core.LauncherHost
import app.purchase.ClockSource
import app.purchase.HomeAdapter
import app.purchase.ItemInfo
import common.ItemType
import common.ItemTypeProvider
import app.purchase.ScrollItemListener

class WidgetWorkspaceItem(host: LauncherHost, private val widget: ResizableWidget, paddingTop: Int) :
    ScrollItemListener(host, 18, 25769803779L),
    ClockSource, ItemTypeProvider {

    /**
     * Total top padding is the caller's value plus the container padding resource.
     */
    private val paddingTop = paddingTop.plus(context.resources.getDimensionPixelOffset(R.dimen.dashboard_widget_container_paddding))
    override val clockType: ItemType = ItemType.WIDGET
    private var rowSpan = 0

    override fun getItemInfo(): ItemInfo = widget

    /** The widget the card shows. */
    val info: WidgetInfo
        get() = widget

    override val position: Int
        get() = rowSpan

    override fun isSameItem(other: ScrollItemListener): Boolean {
        val res = super.isSameItem(other)
        if (!res) return false
        if (this === other) return true

        // Once the base check passes, the other row must be a WidgetWorkspaceItem; any other type
        // throws.
        val listener = other as? WidgetWorkspaceItem
            ?: throw IllegalArgumentException("Failed requirement.")

        return getItemInfo() == listener.getItemInfo() && paddingTop == listener.paddingTop
    }

    /** A long press on the widget opens its menu (the item details sheet's widget rows). */
    override fun onLongClick(holder: HomeAdapter.BaseViewHolder, view: View): Boolean {
        launcher.itemMenu.showDetails(widget, view)
        return true
    }

    override fun bindHolder(holder: HomeAdapter.BaseViewHolder) {
        // Padding is set only when it differs, so rebinding an unchanged row leaves it as it is.
        if (holder.itemView.paddingTop != paddingTop) {
            holder.itemView.setPadding(holder.itemView.paddingLeft,paddingTop, holder.itemView.paddingRight, holder.itemView.paddingBottom)
        }
        (holder as ItemHostWidget).setItem(widget)
    }

    override fun toString(): String {
        return "Gg7uyxipW8cG(Og7uyxipWuAqdn0KbZ4=$widget)"
    }
}
