/*
 * Turns the gap between the current time and a fixed reference time into localized relative text,
 * such as minutes or days ago or in the future. Each formatting also records when the text will
 * next change. The text getter reuses the cached string until that moment passes, and needsUpdate
 * lets a caller poll the same condition without formatting. Optional flags switch gaps under a day
 * to today, tomorrow or one day ago, or to a clock time for future times.
 */
package dralalio.launcher.notification

import android.content.Context
import android.text.format.DateFormat
import android.text.format.DateUtils
import android.text.format.Time
import app.purchase.clearTime
import dralalio.launcher.R
import java.util.Calendar
import java.util.TimeZone

class RelativeTimeFormatter(private val context: Context, private val referenceTime: Long, private val useRelativeDays: Boolean = false, private val showTimeOfDay: Boolean = false) {
    class TimeSplit(val wholeUnits: Int, val remainderMillis: Long)

    /**
     * Example: 150000 ms with a minute unit gives d = 2.5, so 2 whole units and 30000 ms
     * remainder.
     */
    private fun splitDuration(duration: Long, unitMillis: Long): TimeSplit {
        val d = duration.toDouble() / unitMillis
        val wholeUnits = d.toInt()
        val remainder = ((d - wholeUnits) * unitMillis).toLong()
        return TimeSplit(wholeUnits, remainder)
    }

    /**
     * Called with the current time as time. So past means the reference time lies behind now.
     */
    private fun formatTime(context: Context, time: Long): CharSequence {
        val delta = Math.abs(time - referenceTime)
        val past = time >= referenceTime
        // Under a day, the next update is set to the start of the day after now, so the label
        // flips at midnight.
        if (useRelativeDays && delta < DateUtils.DAY_IN_MILLIS) {
            val nextDay = Calendar.getInstance()
            nextDay.timeInMillis = time
            clearTime(nextDay)
            nextDay.add(Calendar.DAY_OF_YEAR, 1)
            nextUpdateTime = nextDay.timeInMillis
            return if (isSameDay(time, referenceTime)) context.getString(R.string.time_today) else if (past) String.format(context.resources.getQuantityString(R.plurals.days_ago_plural, 1), 1) else context.getString(R.string.time_tomorrow)
        }
        return if (delta < DateUtils.MINUTE_IN_MILLIS) {
            val split = splitDuration(delta, DateUtils.MINUTE_IN_MILLIS)
            // Past case example: 150000 ms gives 2 units and 30000 ms remainder. The next update
            // is then 30000 ms from now, when the gap reaches three minutes.
            nextUpdateTime = time + if (past) DateUtils.MINUTE_IN_MILLIS - split.remainderMillis else split.remainderMillis
            context.resources.getString(R.string.time_moments_ago)
        } else if (delta < DateUtils.HOUR_IN_MILLIS) {
            val split = splitDuration(delta, DateUtils.MINUTE_IN_MILLIS)
            val minutes = split.wholeUnits
            nextUpdateTime = time + if (past) DateUtils.MINUTE_IN_MILLIS - split.remainderMillis else split.remainderMillis
            String.format(context.resources.getQuantityString(if (past) R.plurals.minutes_ago_plural else R.plurals.minutes_in_the_future_plural, minutes), minutes)
        } else if (delta < DateUtils.DAY_IN_MILLIS) {
            val split = splitDuration(delta, DateUtils.HOUR_IN_MILLIS)
            val hours = split.wholeUnits
            nextUpdateTime = time + if (past) DateUtils.HOUR_IN_MILLIS - split.remainderMillis else split.remainderMillis
            if (showTimeOfDay && !past) {
                // A future reference within a day is shown as its clock time, in 24-hour or
                // 12-hour form per the device setting.
                return DateFormat.format(if (DateFormat.is24HourFormat(context)) "HH:mm" else "h:mm a", referenceTime)
            }
            String.format(context.resources.getQuantityString(if (past) R.plurals.hours_ago_plural else R.plurals.hours_in_the_future_plural, hours), hours)
        } else if (delta < YEAR_MILLIS) {
            // Counts calendar days in the default zone rather than elapsed 24-hour spans, and
            // never below 1.
            val days = Math.max(Math.abs(dayDifference(TimeZone.getDefault(), referenceTime, time)), 1)
            nextUpdateTime = time + ((delta.toDouble() / DateUtils.DAY_IN_MILLIS - days) * DateUtils.DAY_IN_MILLIS).toLong()
            if (days == 1 && !past) {
                context.getString(R.string.time_tomorrow)
            } else String.format(context.resources.getQuantityString(if (past) R.plurals.days_ago_plural else R.plurals.days_in_the_future_plural, days), days)
        } else {
            val split = splitDuration(delta, YEAR_MILLIS)
            val years = split.wholeUnits
            nextUpdateTime = time + if (past) YEAR_MILLIS - split.remainderMillis else split.remainderMillis
            String.format(context.resources.getQuantityString(if (past) R.plurals.years_ago_plural else R.plurals.years_in_the_future_plural, years), years)
        }
    }

    /**
     * Uses Julian day numbers, each with the zone offset in seconds at its own instant. The result
     * is toTime's day minus fromTime's day.
     */
    private fun dayDifference(timeZone: TimeZone, fromTime: Long, toTime: Long): Int = (Time.getJulianDay(toTime, (timeZone.getOffset(toTime) / 1000).toLong()) - Time.getJulianDay(fromTime, (timeZone.getOffset(fromTime) / 1000).toLong())).toInt()

    /**
     * Starts empty with next update 0, so the first read of text always formats.
     */
    private var cachedText: CharSequence = ""
    /** The time after which the text has to be computed anew. */
    private var nextUpdateTime: Long = 0

    val text: CharSequence
        get() {
            val currentTime = System.currentTimeMillis()
            // Formatting runs only once now is past nextUpdateTime; otherwise the earlier string
            // is returned.
            if (currentTime > nextUpdateTime) cachedText = formatTime(context, currentTime)
            return cachedText
        }

    /**
     * Uses the same comparison as the text getter, but with a time supplied by the caller.
     */
    fun needsUpdate(now: Long): Boolean = now > nextUpdateTime

    companion object {
        private const val YEAR_MILLIS = 31449600000L

        /**
         * Compares both day of year and year in the default calendar, so the same date in
         * different years does not match.
         */
        fun isSameDay(time1: Long, time2: Long): Boolean {
            val cal1 = Calendar.getInstance()
            val cal2 = Calendar.getInstance()
            cal1.timeInMillis = time1
            cal2.timeInMillis = time2
            return cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR) && cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
        }
    }
}
