package app.purchase

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import dralalio.launcher.R
import dralalio.launcher.core.LauncherHost

/** HomeAdapter builds the holder of view type 2 under this name. */
typealias ShortcutViewHolder = ClockItemViewHolder

/**
 * Holder of view type 2: the clock card of the home page ([ClockSettingsItem]): the time (a tap shows the alarms),
 * the date under it and the footer line. Taps and long presses on the card and on the time reach the item.
 */
class ClockItemViewHolder(launcher: LauncherHost, listener: ItemInteractionListener, parent: ViewGroup) :
    HomeAdapter.BaseViewHolder(
        launcher, listener, LayoutInflater.from(parent.context).inflate(R.layout.item_clock, parent, false)
    ) {
    val contentView: View = itemView.findViewById(R.id.clock_content)
    val titleView: TextView = itemView.findViewById(R.id.alarm_time)
    val subtitleView: TextView = itemView.findViewById(R.id.clock_date)
    val footerView: TextView = itemView.findViewById(R.id.clock_footer)

    init {
        listener.setDragListener(this, titleView)
        listener.setOnLongClick(this, titleView)
    }

    /** The footer line shows only when it has a text. */
    fun bindExtras() {
        footerView.visibility = if (footerView.text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }
}
