package app.purchase

import android.content.Context

/**
 * The events the at-a-glance line shows now (CalendarMonitor.findWindow): those within their display span, until
 * [endMillis], when the next event enters or leaves its span and the window is looked for anew.
 */
class CalendarWindow(
    private val context: Context,
    private val clock: ClockWidget,
    val events: List<TimelineEvent>,
    val endMillis: Long
) {
    /** A window of one event (the sample row of the "events on home" dialog). */
    constructor(context: Context, clock: ClockWidget, event: TimelineEvent, endMillis: Long) : this(context, clock, listOf(event), endMillis)

    /** The event shown first: the one that begins first. */
    val event: TimelineEvent = events.minByOrNull { it.beginTime } ?: events.first()

    val title: String get() = event.title

    /**
     * The time part shown after the title at [now]: nothing for an all-day event, the start time of an event still to
     * come, the end time of one under way.
     */
    fun formatTime(now: Long): CharSequence = when {
        event.allDay -> ""
        now < event.beginTime -> " · " + clock.formatTime(event.beginTime)
        else -> " · –" + clock.formatTime(event.endTime)
    }

    /** Opens the shown event in the calendar app. */
    fun open(view: android.view.View?) = event.openInCalendar(context, view)

    override fun equals(other: Any?): Boolean =
        other is CalendarWindow && events == other.events && endMillis == other.endMillis

    override fun hashCode(): Int = 31 * events.hashCode() + endMillis.hashCode()
}
