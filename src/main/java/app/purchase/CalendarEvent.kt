package app.purchase

import android.content.ActivityNotFoundException
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.provider.CalendarContract
import android.view.View
import java.util.TimeZone
import dralalio.launcher.util.LaunchOptions

/**
 * An event from the calendar provider. All-day events keep their times moved onto the local day.
 * equals and hashCode use only title, times and allDay.
 */
class CalendarEvent(
    val eventId: Long,
    val title: String,
    beginTime: Long,
    endTime: Long,
    val startMinute: Int,
    val endMinute: Int,
    val allDay: Boolean,
    private val utcOffset: Int,
) {
    // all-day times are kept shifted by the offset; the shift is undone when the event is opened
    val beginTime: Long = if(allDay) beginTime - utcOffset else beginTime
    val endTime: Long = if(allDay) endTime - utcOffset else endTime
    /**
     * With the Instances constructor these are Julian days, so a one-day event gives 0.
     */
    val duration: Int = endMinute - startMinute
    fun openInCalendar(context: Context, view: View?) {
        val uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId)
        val intent = Intent(Intent.ACTION_VIEW).apply {
            data = uri
            var start = beginTime
            // Adding the offset back hands the calendar app the provider's midnight-UTC times.
            // Without it the event would open on a different day away from UTC.
            if(allDay) start += utcOffset
            var end = endTime
            if(allDay) end += utcOffset
            if(allDay) putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, 1)
            putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, start)
            putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end)
            addLaunchFlags(this, taskOnHome = false)
            // Null when there is no view. The screen bounds tell the opened activity where the
            // launch came from.
            sourceBounds = view?.getScreenBounds()
        }
        // Falls back to context options when the view is null or gives none.
        val options = LaunchOptions.fromView(view) ?: LaunchOptions.fromContext(context)
        try {
            context.startActivity(intent, options)
        } catch(e: ActivityNotFoundException) {
            ErrorReporter.showActivityNotFound(context)
        } catch(e: Exception) {
            ErrorReporter.showError(context, e)
        }
    }

    /** The event's location, shown under its title in the calendar sheet. */
    var description: String = ""
        private set

    /** The colour of the event's calendar; 0 (the accent colour) while only one calendar is shown. */
    var color: Int = 0
        private set

    /**
     * An event as the calendar provider's Instances table gives it: [startDay]/[endDay] are Julian days; an all-day
     * event begins at midnight UTC and is moved to the local day.
     */
    constructor(id: Long, title: String, begin: Long, end: Long, startDay: Int, endDay: Int, allDay: Boolean, location: String, color: Int, displayedCalendars: Int) :
        this(id, title, begin, end, startDay, endDay, allDay, if (allDay) TimeZone.getDefault().getOffset(begin) else 0) {
        this.description = location
        this.color = if (displayedCalendars > 1) color else 0
    }

    val id: Long get() = eventId
    val startMillis: Long get() = beginTime
    val endMillis: Long get() = endTime

    fun isAllDay(): Boolean = allDay

    /** The days the event spans after its first one (0: a one-day event). */
    fun dayCount(): Int = duration

    fun open(context: Context, view: View?) = openInCalendar(context, view)

    /**
     * eventId, description and color are ignored. Two events with the same title, times and allDay
     * are equal even with different ids.
     */
    override fun equals(other: Any?): Boolean {
        if(this === other) return true
        if(other !is CalendarEvent) return false

        if(title != other.title) return false
        if(beginTime != other.beginTime) return false
        if(endTime != other.endTime) return false
        return allDay == other.allDay
    }

    /**
     * Uses the same fields as equals, so equal events always hash alike.
     */
    override fun hashCode(): Int {
        var result = title.hashCode()
        result = 31 * result + beginTime.hashCode()
        result = 31 * result + endTime.hashCode()
        result = 31 * result + allDay.hashCode()
        return result
    }
}

/** The at-a-glance timeline's event (CalendarManager.getSimpleEvents, CalendarMonitor) is the same value. */
typealias TimelineEvent = CalendarEvent
