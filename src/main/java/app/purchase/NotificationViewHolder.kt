package app.purchase

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import dralalio.launcher.R
import dralalio.launcher.core.LauncherHost

/** The holder of view type 22, under the name [HintItem] uses. */
typealias HintViewHolder = NotificationViewHolder

/**
 * Holder of view type 22: an item row with a subtitle line (search results and their highlight); a tap opens its item,
 * and it is not dragged ([isDraggable] false).
 */
class NotificationViewHolder(
    launcher: LauncherHost,
    listener: ItemInteractionListener,
    parent: ViewGroup,
    isDraggable: Boolean
) : ItemViewHolder(
    launcher, listener, LayoutInflater.from(parent.context).inflate(R.layout.item_search_hint, parent, false),
    isDraggable = isDraggable
) {
    private val subtitleView: TextView = itemView.findViewById(R.id.tv_subtitle)

    fun subtitleView(): TextView = subtitleView
}
