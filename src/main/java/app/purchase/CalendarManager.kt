/*
 * Reads calendar data from the Android calendar provider and drives the dialogs and the onboarding
 * prompt that surround it. Event reads go through excludeHiddenCalendars, which appends the user's
 * hidden-calendar IDs (a comma-separated string in shared preferences) to a SQL selection.
 * queryInstances then turns a start/end pair into an Instances URI, and queryCalendar runs the
 * query and passes the cursor to a reader. A missing permission makes the query return nothing, so
 * the read methods return empty lists. Onboarding tasks 1 and 2 control whether the prompt and the
 * onboarding dialog appear.
 */
package app.purchase

import android.Manifest
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.provider.CalendarContract
import android.provider.CalendarContract.Calendars
import android.provider.CalendarContract.Instances
import android.view.View
import app.purchase.CalendarAdapter.EventItem
import app.purchase.PurchaseHistory.WeatherEvent
import app.purchase.PurchaseHistory.WeatherListener
import dralalio.launcher.R
import dralalio.launcher.core.AppContext
import dralalio.launcher.dialog.MultiChoiceDialog
import dralalio.launcher.weather.WeatherProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Calendar
import java.util.Locale

class CalendarManager(
    internal val host: AppContext
) : WeatherListener, PurchaseObserver {

    internal val context: Context = host.context

    init {
        // Registered at construction, so onStateChanged can raise the calendar prompt from then
        // on.
        host.purchaseHistory.addListener(this, true)
    }

    /**
     * One row of the provider's Calendars table, as read through calendarProjection.
     */
    data class EventSource(
        val id: Long,
        val name: String,
        val accountName: String
    )

    /**
     * Shows the onboarding dialog while onboarding task 2 is pending. It also shows it when there
     * is neither calendar permission nor a weather provider. Otherwise the event dialog opens, and
     * hasPermission is passed along with it.
     */
    fun showEventDialog(weatherProvider: WeatherProvider?) {
        val hasPermission = host.permissionManager.hasCalendarPermission()
        val onboardingPending = host.onboardingTasks.isPending(2L)

        if (onboardingPending || (!hasPermission && weatherProvider == null)) {
            showCalendarOnboardingDialog()
            return
        }

        CalendarEventDialog(host, this, weatherProvider, hasPermission) {
            host.dialogManager.show(it)
        }
    }

    fun requestCalendarPermission() {
        host.permissionManager.requestPermissionOn(
            host,
            Manifest.permission.READ_CALENDAR,
            R.string.denied_calendar_access_title
        )
    }

    fun showHomeEventsDialog() {
        val isEnabled = host.sharedPreferences.getBoolean("dralalio.launcher.key.CALENDAR_EVENTS_ENABLED", false)
        val hasPromo = host.purchaseHistory.purchaseState.hasPromo

        host.dialogManager.showDialog(false, EnableHomeEventsDialogLambda(this, hasPromo, isEnabled))
    }

    /**
     * Returns the IDs of the calendars to hide. A single entry that does not parse empties the
     * whole result, so nothing is hidden: "3,7" gives [3, 7], but "3,,7" or "3,x" gives [].
     */
    private fun getCalendarFilterIds(): List<Long> {
        val prefs = host.sharedPreferences
        val filterString = prefs.getString("dralalio.launcher.key.CALENDAR_ID_FILTER", "")

        return if (filterString.isNullOrEmpty()) {
            emptyList()
        } else {
            try {
                filterString.split(",").map { it.toLong() }
            } catch (e: NumberFormatException) {
                emptyList()
            }
        }
    }

    /**
     * Stores the hidden calendars, not the shown ones. An empty collection stores "", which reads
     * back as no filter.
     */
    internal fun setCalendarFilter(ids: Collection<Long>) {
        val value = ids.joinToString(",")
        host.sharedPreferences.edit()
            .putString("dralalio.launcher.key.CALENDAR_ID_FILTER", value).apply()
    }

    /**
     * ANDs a NOT IN clause onto the selection. With "selfAttendeeStatus != 2" and hidden [3, 7]
     * the result is "selfAttendeeStatus != 2 AND calendar_id NOT IN (3,7)". With an empty filter
     * the selection comes back unchanged, and a null or empty selection yields the clause alone.
     * The IDs are Longs, so only digits and commas are inlined.
     */
    private fun excludeHiddenCalendars(selection: String?): String? {
        val excludedIds = getCalendarFilterIds()

        if (excludedIds.isEmpty()) {
            return selection
        }

        val sb = StringBuilder()

        if (!selection.isNullOrEmpty()) {
            sb.append(selection)
            sb.append(" AND ")
        }

        sb.append(Instances.CALENDAR_ID)
        sb.append(" NOT IN (")
        excludedIds.forEachIndexed { i, id ->
            if (i != 0) {
                sb.append(",")
            }
            sb.append(id)
        }
        sb.append(")")

        return sb.toString()
    }

    /**
     * Asks for READ_CALENDAR first. The calendar list loads on the IO dispatcher, and the picker
     * then opens back in the launching context. A permanent denial goes to
     * requestCalendarPermission, and any other result does nothing.
     */
    fun showCalendarFilterSelection() {
        host.launch {
            val perms = host.permissionManager
            val permission = Manifest.permission.READ_CALENDAR
            when (perms.requestPermission(permission)) {
                PermissionState.GRANTED -> {
                    val list = withContext(Dispatchers.IO) { getCalendars() }
                    showCalendarPicker(list)
                }
                PermissionState.DENIED_FOREVER -> requestCalendarPermission()
                else -> {}
            }
        }
    }

    /**
     * With no calendars, a message dialog replaces the picker. The builder gets both the full ID
     * list and the currently shown subset.
     */
    internal fun showCalendarPicker(options: List<EventSource>) {
        if (options.isEmpty()) {
            host.dialogManager.showMessageDialog(content = NoCalendarsDialogContent)
            return
        }

        val ids = options.map { it.id }
        // Calendars that are not hidden by the filter
        val selected = ids - getCalendarFilterIds()

        val dialog = MultiChoiceDialog(
            host,
            EventListBuilder(this, options, selected, ids)
        )
        host.dialogManager.show(dialog)
    }

    /**
     * Onboarding dialog with two sample events from getOnboardingEvents and a button that requests
     * calendar permission.
     */
    private fun showCalendarOnboardingDialog() {
        host.dialogManager.showDialog(false) {
            setTitleRes(R.string.calendar_onboarding_title)
            // Both buttons close the dialog themselves, the permission's once it is answered
            dismissOnClick = false
            setMessageRes(R.string.pro_onboarding_calendar_message)
            setContent(R.layout.calendar_onboarding) { dialog, view ->
                val events = getOnboardingEvents()

                val item1 = view.findViewById<View>(R.id.calendar_event1)
                val item2 = view.findViewById<View>(R.id.calendar_event2)
                // Uses the first two sample events, the all-day one and the evening one.
                EventItemHolder(item1).bind(EventItem(host, events[0]))
                EventItemHolder(item2).bind(EventItem(host, events[1]))

                // The items start invisible and fade in once the dialog's coroutine runs.
                item1.alpha = 0f
                item2.alpha = 0f

                dialog.launch {
                    item1.animate().alpha(1f)
                    item2.animate().alpha(1f)
                }
            }
            setPositiveButtonRes(R.string.pro_onboarding_enable_permission) { dialog, _ ->
                dialog.launch {
                    val perms = dialog.launcher.permissionManager
                    val permission = Manifest.permission.READ_CALENDAR
                    when (perms.requestPermission(permission)) {
                        PermissionState.GRANTED -> {
                            // Completing task 2 stops showEventDialog from routing to this dialog
                            // again. The refresh lets the launcher pick up the newly granted
                            // access.
                            dialog.launcher.onboardingTasks.complete(2L)
                            dialog.launcher.refresh()
                            dialog.dismiss()
                        }
                        PermissionState.DENIED_FOREVER -> {
                            // Permanently denied: the system dialog can no longer appear, so
                            // requestCalendarPermission handles it and this dialog closes. Other
                            // results leave the dialog open for another try.
                            requestCalendarPermission()
                            dialog.dismiss()
                        }
                        else -> {}
                    }
                }
            }
            setNegativeButton(SkipOnboardingClick)
        }
    }

    /**
     * Only the calendar onboarding prompt is served here; any other type throws
     * IllegalArgumentException. The prompt stays eligible while onboarding task 1 is pending.
     */
    override fun shouldShow(type: PromptType): Boolean {
        require(type == PromptType.PRO_ONBOARDING_CALENDAR)
        return host.onboardingTasks.isPending(1L)
    }

    /**
     * The event's contents are ignored. Every weather state change re-requests the prompt as long
     * as task 1 is pending.
     */
    override fun onStateChanged(event: WeatherEvent) {
        if (host.onboardingTasks.isPending(1L)) {
            host.promptManager.showPrompt(PromptType.PRO_ONBOARDING_CALENDAR, this)
        }
    }

    /**
     * Builds the prompt's action item, whose click opens the home-events dialog. Any other prompt
     * type throws IllegalArgumentException.
     */
    override fun createItem(
        type: PromptType,
        builder: ActionItem2.SignatureKey
    ): ActionItem2 {
        require(type == PromptType.PRO_ONBOARDING_CALENDAR)

        return ActionItem2(
            key = builder,
            titleRes = R.string.pro_onboarding_calendar_calendar_events,
            actionRes = R.string.pro_onboarding_calendar_enable_features,
            iconResId = R.drawable.ic_calendar,
            onClick = { item, view ->
                showHomeEventsDialog()
            }
        )
    }

    /**
     * Status 2 is the provider's "declined" attendee status, so events the user declined are left
     * out along with hidden calendars.
     */
    suspend fun getSimpleEvents(
        start: Long,
        end: Long
    ): List<TimelineEvent> {
        val selection = excludeHiddenCalendars("selfAttendeeStatus != 2")
        return querySimpleCalendarEvents(start, end, selection)
    }

    /**
     * Builds four sample events from the current time. The first is all-day today and the second
     * runs 22:30 to midnight today. The third is all-day with a location, and the fourth runs
     * 10:00 to 10:15. Seconds and milliseconds stay those of now.
     */
    internal fun getOnboardingEvents(): List<CalendarEvent> {
        if (DebugFlags.emptySampleEvents) {
            return emptyList()
        }

        val calendar = Calendar.getInstance()
        val today = CalendarIntents.toJulianDay(calendar)
        val time = calendar.timeInMillis
        val displayedCalendars = host.settings.getCalendarFilterCount()

        // 22:30 today
        calendar.set(Calendar.HOUR_OF_DAY, 22)
        calendar.set(Calendar.MINUTE, 30)
        val start = calendar.timeInMillis

        // Midnight at the end of today
        calendar.set(Calendar.HOUR_OF_DAY, 24)
        calendar.set(Calendar.MINUTE, 0)
        val end = calendar.timeInMillis

        // Calendar now holds the next midnight, so adding two days lands on the start of the third
        // day after today. The fourth event's day below is then the eighth day after today.
        calendar.add(Calendar.DAY_OF_YEAR, 2)
        val twoDays = CalendarIntents.toJulianDay(calendar)
        val twoDaysBeginOfDay = calendar.timeInMillis
        calendar.add(Calendar.DAY_OF_YEAR, 5)
        val weekAfter = CalendarIntents.toJulianDay(calendar)

        calendar.set(Calendar.HOUR_OF_DAY, 10)
        calendar.set(Calendar.MINUTE, 0)
        val sportsStart = calendar.timeInMillis

        calendar.set(Calendar.HOUR_OF_DAY, 10)
        calendar.set(Calendar.MINUTE, 15)
        val sportsEnd = calendar.timeInMillis

        val eventColor = ResourceColors.getColor(context, R.color.event_color_calendar)
        val eventColor2 = ResourceColors.getColor(context, R.color.event_color_learning)

        return listOf(
            CalendarEvent(0, context.getString(R.string.calendar_event0_name), time, time, today, today, true, "", eventColor, displayedCalendars),
            CalendarEvent(1, context.getString(R.string.calendar_event1_name), start, end, today, today, false, "", eventColor2, displayedCalendars),
            CalendarEvent(2, context.getString(R.string.calendar_event2_name), twoDaysBeginOfDay, twoDaysBeginOfDay, twoDays, twoDays, true, context.getString(R.string.calendar_event2_location), eventColor2, displayedCalendars),
            CalendarEvent(3, context.getString(R.string.calendar_event3_name), sportsStart, sportsEnd, weekAfter, weekAfter, false, "", eventColor2, displayedCalendars),
        )
    }

    /**
     * The range runs from now up to one millisecond before the time clearTime leaves on the day
     * `days` ahead. The end is inclusive, hence the minus one.
     */
    fun getEventsForDays(days: Int): List<CalendarEvent> {
        val start = Calendar.getInstance()
        val begin = start.timeInMillis

        start.add(Calendar.DAY_OF_MONTH, days)
        CalendarIntents.clearTime(start)
        val end = start.timeInMillis - 1

        val selection = excludeHiddenCalendars("selfAttendeeStatus != 2")
        return queryEvents(begin, end, selection)
    }

    /**
     * The Instances table takes its time range from the URI rather than the selection, and it
     * expands recurring events into one row per occurrence.
     */
    private fun queryInstances(
        start: Long,
        end: Long,
        cols: Array<String>,
        selection: String?,
        sortOrder: String?,
        cursorAction: (Cursor) -> Unit
    ) {
        queryCalendar(buildRangeUri(Instances.CONTENT_URI, start, end), cols, selection, sortOrder, cursorAction)
    }

    /**
     * Appends start, then end, as path segments, giving .../instances/when/<start>/<end> for
     * Instances.CONTENT_URI.
     */
    private fun buildRangeUri(uri: Uri, start: Long, end: Long): Uri {
        val builder = uri.buildUpon()
        ContentUris.appendId(builder, start)
        ContentUris.appendId(builder, end)
        return builder.build()
    }

    /**
     * All values are inlined in the selection, so no selection arguments are passed. A
     * SecurityException, as thrown without READ_CALENDAR, or a null cursor returns before
     * cursorAction runs, and callers then keep their empty list. use closes the cursor even if the
     * action throws.
     */
    private fun queryCalendar(
        url: Uri,
        cols: Array<String>?,
        selection: String?,
        sortOrder: String?,
        cursorAction: (Cursor) -> Unit
    ) {
        val resolver = context.contentResolver

        val cursor = try {
            resolver.query(url, cols, selection, null, sortOrder)
        } catch (e: SecurityException) {
            null
        } ?: return

        cursor.use {
            cursorAction(it)
        }
    }

    /**
     * Reads full instances ordered by start time, with the event ID as tie-breaker. The debug flag
     * swaps in the sample events.
     */
    private fun queryEvents(
        start: Long,
        end: Long,
        selection: String?
    ): List<CalendarEvent> {
        if (DebugFlags.fakeCalendarEvents) {
            return getOnboardingEvents()
        }

        val list = ArrayList<CalendarEvent>()
        val displayedCalendars = host.settings.getCalendarFilterCount()

        val sortOrder = "${Instances.BEGIN} ASC, ${Instances.EVENT_ID} ASC"

        queryInstances(
            start,
            end,
            instanceProjection,
            selection,
            sortOrder
        ) { cursor ->
            while (cursor.moveToPosition(cursor.position + 1)) {
                // The indices follow instanceProjection. Column 7, the calendar ID, is not read,
                // and a null location becomes "".
                val id = cursor.getLong(0)
                val name = cursor.getString(1)
                val instanceStart = cursor.getLong(2)
                val instanceEnd = cursor.getLong(3)
                val startDay = cursor.getInt(4)
                val endDay = cursor.getInt(5)
                val allDay = cursor.getInt(6)
                val location = cursor.getString(8) ?: ""
                val color = cursor.getInt(9)

                list += CalendarEvent(id, name, instanceStart, instanceEnd, startDay, endDay, allDay == 1, location, color, displayedCalendars)
            }
        }

        return list
    }

    /**
     * The debug flags can return sample events, optionally after a five-second delay, to simulate
     * a slow provider.
     */
    private suspend fun querySimpleCalendarEvents(
        start: Long,
        end: Long,
        selection: String?
    ): List<TimelineEvent> {
        if (DebugFlags.fakeCalendarEvents) {
            if (DebugFlags.slowCalendarLoading) {
                delay(5000)
            }
            return getOnboardingEvents()
        }

        val list = ArrayList<TimelineEvent>()
        val displayedCalendars = host.settings.getCalendarFilterCount()

        val calendar = Calendar.getInstance()
        calendar.timeInMillis = start
        // Julian day of the range start in the default time zone, used to rank that day's events
        // first.
        val eventDay = CalendarIntents.toJulianDay(calendar)
        // "startDay = N DESC" sorts rows where the comparison is true (1) before false (0). For N
        // = 2460000, instances starting that day come first, then those ending that day, then by
        // start day. Ties go to timed events before all-day ones, then by begin time and event ID.
        val sortOrder = String.format(
            Locale.ROOT,
            "startDay = %d DESC, endDay = %d DESC, startDay ASC, allDay ASC, begin ASC,  event_id ASC",
            eventDay,
            eventDay
        )

        queryInstances(
            start,
            end,
            eventProjection,
            selection,
            sortOrder,
            EventCursorReader(displayedCalendars, list)
        )

        return list
    }

    /**
     * Lists every calendar, with no selection, ordered by account, name and ID. The call blocks,
     * which is why showCalendarFilterSelection runs it on Dispatchers.IO.
     */
    internal fun getCalendars(): List<EventSource> {
        val calendars = ArrayList<EventSource>()

        queryCalendar(
            url = Calendars.CONTENT_URI.buildUpon().build(),
            cols = calendarProjection,
            selection = null,
            sortOrder = "${Calendars.ACCOUNT_NAME} ASC, ${Calendars.CALENDAR_DISPLAY_NAME} ASC, ${Calendars._ID} ASC",
            cursorAction = CalendarCursorReader(calendars)
        )

        return calendars
    }

    fun buildViewTimeIntent(time: Long = Calendar.getInstance().timeInMillis): Intent {
        val builder = CalendarContract.CONTENT_URI.buildUpon().apply {
            appendPath("time")
            ContentUris.appendId(this, time)
        }
        return Intent(Intent.ACTION_VIEW).setData(builder.build())
    }

    /** The launcher's page in the system app settings (a permission denied for good is granted there). */
    fun openAppSettings() = host.permissionManager.startAppDetailsSettings()

    /** Opens the calendar app at the current time. */
    fun buildCalendarIntent(): Intent = buildViewTimeIntent()

    /** How many calendars the events are shown from: all calendars but those the filter hides. */
    fun countDisplayedCalendars(): Int {
        // Filtered IDs that no longer match a calendar do not lower the count. With five calendars
        // and filter [3, 7], where 7 has been removed, the result is 4. Without permission the
        // query yields nothing, so the count is 0.
        val hidden = getCalendarFilterIds()
        return getCalendars().count { it.id !in hidden }
    }

    companion object {
        /** The calendar app at the current time (the at-a-glance line opens it directly). */
        fun buildOpenIntent(manager: CalendarManager): Intent = manager.buildViewTimeIntent()

        /**
         * Column order fixes the indices that readers use, so a change here must move them too.
         */
        private val calendarProjection = arrayOf(
            "_id",                              // 0
            "calendar_displayName",             // 1
            "calendar_color",                   // 2
            "account_name"                      // 3
        )

        private val eventProjection: Array<String> = arrayOf(
            "event_id",                         // 0
            "title",                            // 1
            "begin",                            // 2
            "end",                              // 3
            "startDay",                         // 4
            "endDay",                           // 5
            "allDay",                           // 6
        )

        /**
         * Index 7 is selected but unread; queryEvents reads 8 and 9 by position.
         */
        private val instanceProjection: Array<String> = arrayOf(
            "event_id",                         // 0
            "title",                            // 1
            "begin",                            // 2
            "end",                              // 3
            "startDay",                         // 4
            "endDay",                           // 5
            "allDay",                           // 6
            "calendar_id",                      // 7
            "eventLocation",                    // 8
            "displayColor",                     // 9
        )
    }
}
