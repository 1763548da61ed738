package app.purchase

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import dralalio.launcher.R
import dralalio.launcher.core.LauncherHost

/** HomeAdapter builds the holder of view type 2 under this name. */
typealias ShortcutViewHolder = ClockItemViewHolder

/**
 * Holder of view type 2: the clock card of the home page ([ClockSettingsItem]): the time (a tap shows the alarms),
 * the date under it with the weather and battery, and the footer line with the event of [AtAGlanceManager.info]. Taps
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
    private val weatherView: View = itemView.findViewById(R.id.container_weather)
    private val weatherIcon: ImageView = itemView.findViewById(R.id.weather_icon)
    private val temperatureView: TextView = itemView.findViewById(R.id.condition_text)
    private val batteryView: TextView = itemView.findViewById(R.id.battery_text)

    init {
        listener.setDragListener(this, titleView)
        listener.setOnLongClick(this, titleView)
        contentView.setOnClickListener { getLauncher().atAGlanceManager.openCalendar() }
        itemView.addOnAttachStateChangeListener(this)
    }

    /**
     * The at-a-glance line: after the date the weather (its icon and temperature, as the "show events on home"
     * preview shows them) and the battery, under it the event with its time; each only when there is one.
     */
    fun bindExtras() {
        val info = getLauncher().atAGlanceManager.info
        val window = info.calendarEvent
        footerView.setTextOrGone(window?.let { it.title + it.formatTime(System.currentTimeMillis()) })
        weatherView.visibility = if (info.weather != null) View.VISIBLE else View.GONE
        weatherIcon.setImageDrawable(info.weather?.getIcon(itemView.context))
        temperatureView.text = info.weather?.getDisplayTemperature()
        batteryView.setTextOrGone(info.battery?.let {
            itemView.context.getString(if (it.isCharging) R.string.glance_battery_charging else R.string.glance_battery, it.level)
        })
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
