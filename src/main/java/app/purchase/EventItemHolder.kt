package app.purchase

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.ImageViewCompat
import common.ResourceHelper
import dralalio.launcher.R

/**
 * Shows one calendar event row (layout item_calendar_event) outside the calendar sheet, e.g. the sample events of the
 * calendar onboarding dialog; inside the sheet [CalendarAdapter.EventViewHolder] does the same and opens the event.
 */
class EventItemHolder(private val itemView: View) {
    private val title = itemView.findViewById<TextView>(R.id.title)
    private val time = itemView.findViewById<TextView>(R.id.description)
    private val accent = itemView.findViewById<ImageView>(R.id.icon)

    fun bind(item: CalendarAdapter.EventItem) {
        title.text = item.label
        time.setTextOrGone(item.detail)
        ImageViewCompat.setImageTintList(accent, ColorStateList.valueOf(EventColor(itemView.context, item.accent).value))
    }
}

/** An event's colour as shown: the calendar's colour, or the default accent colour when it has none (0). */
class EventColor(context: android.content.Context, color: Int) {
    val value: Int = if (color != 0) color else ResourceHelper.getColor(context, R.color.default_accent_color)
}
