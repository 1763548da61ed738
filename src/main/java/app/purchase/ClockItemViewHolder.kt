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
 * the date under it and the footer line, the at-a-glance line (the calendar event of [AtAGlanceManager.info]). Taps
 * and long presses on the card and on the time reach the item; a tap on the date and the line opens the calendar
 * ([AtAGlanceManager.openCalendar]). While shown, the card is bound anew at each clock tick and at-a-glance change.
 */
class ClockItemViewHolder(launcher: LauncherHost, private val listener: ItemInteractionListener, parent: ViewGroup) :
    HomeAdapter.BaseViewHolder(
        launcher, listener, LayoutInflater.from(parent.context).inflate(R.layout.item_clock, parent, false)
    ), ClockWidget.TickListener, AtAGlanceManager.OnInfoChangedListener, View.OnAttachStateChangeListener {
    val contentView: View = itemView.findViewById(R.id.clock_content)
    val titleView: TextView = itemView.findViewById(R.id.alarm_time)
    val subtitleView: TextView = itemView.findViewById(R.id.clock_date)
    val footerView: TextView = itemView.findViewById(R.id.clock_footer)

    init {
        listener.setDragListener(this, titleView)
        listener.setOnLongClick(this, titleView)
        contentView.setOnClickListener { getLauncher().atAGlanceManager.openCalendar() }
        itemView.addOnAttachStateChangeListener(this)
    }

    /** The footer line shows the at-a-glance event with its time, and only when there is one. */
    fun bindExtras() {
        val window = getLauncher().atAGlanceManager.info.calendarEvent
        footerView.setTextOrGone(window?.let { it.title + it.formatTime(System.currentTimeMillis()) })
    }

    private fun rebind() = listener.refreshItem(this)

    override fun onTick(time: Long) = rebind()

    override fun onInfoChanged() = rebind()

    override fun onViewAttachedToWindow(v: View) {
        getLauncher().clockWidget.addTickListener(this)
        getLauncher().atAGlanceManager.addListener(this)
    }

    override fun onViewDetachedFromWindow(v: View) {
        getLauncher().clockWidget.removeTickListener(this)
        getLauncher().atAGlanceManager.removeListener(this)
    }
}
