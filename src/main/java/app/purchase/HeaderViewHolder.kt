package app.purchase

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import dralalio.launcher.R
import dralalio.launcher.core.LauncherHost

/**
 * Holder of view type 6: a header row above a group of rows. Headers take no taps.
 */
class HeaderViewHolder(launcher: LauncherHost, listener: ItemInteractionListener, parent: ViewGroup) :
    ItemViewHolder(
        launcher, listener, LayoutInflater.from(parent.context).inflate(R.layout.item_header, parent, false),
        attach = false, isDraggable = false
    ) {
    fun titleView(): TextView = getTitleView()!!
}
