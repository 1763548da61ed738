/*
 * Keeps track of which calendar events should appear in the at-a-glance area and tells
 * AtAGlanceManager when that set changes. Creating the object registers it for preference changes,
 * host events, clock ticks and calendar-provider broadcasts, then loads events. updateEventCache
 * reads the next two days of events off the main thread, and updateWindow keeps the events whose
 * display span covers the current time. Clock ticks past the window's end either recompute the
 * window from cached events or reload them once nextRefreshMillis has passed. Without calendar
 * permission, loading is skipped and a permission tip is requested instead.
 */
package app.purchase

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.provider.CalendarContract
import dralalio.launcher.R
import dralalio.launcher.core.LauncherHost
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CalendarMonitor(
        private val listener: AtAGlanceManager,
        private val app: LauncherHost
) : BroadcastReceiver(),
        TipProvider.Callback,
        ClockWidget.TickListener,
        PermissionDeniedListener,
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Guards register and unregister so each runs only once; Android throws if a receiver that is
     * not registered is unregistered.
     */
    private var receiverRegistered = false
    /**
     * Time after which a tick reloads events rather than only recomputing the window; set by
     * updateEventCache.
     */
    private var nextRefreshMillis: Long = 0
    /**
     * Null whenever no event's span covers the current time.
     */
    private var currentWindow: CalendarWindow? = null
    private val eventCache: CalendarManager
    private var events = emptyList<CalendarEvent>()

    init {
        eventCache = app.calendarManager

        app.preferences.registerOnSharedPreferenceChangeListener(this)
        app.hostEvents.addListener(this)
        app.clockWidget.addTickListener(this)

        startListening()
        updateEventCache()
    }

    private val context: Context
        get() = app.context

    override fun onReceive(context: Context, intent: Intent?) {
        // A null intent passes this check; any action other than ACTION_PROVIDER_CHANGED throws
        // IllegalArgumentException.
        require(intent == null || intent.action == Intent.ACTION_PROVIDER_CHANGED)

        updateEventCache()
    }

    private fun startListening() {
        if (!receiverRegistered) {
            // Matches only content URIs whose authority is the calendar provider, with any port.
            context.registerReceiver(this, IntentFilter(Intent.ACTION_PROVIDER_CHANGED).apply {
                addDataScheme("content")
                addDataAuthority(CalendarContract.AUTHORITY, null)
            })
            receiverRegistered = true
        }
    }

    override fun canShowTip(prompt: PromptType): Boolean {
        require(prompt == PromptType.GRANT_CALENDAR_PERMISSION)

        val supportsCalendars = app.deviceInfo.calendarSupport.isSupported()
        val calendarsEnabled = app.preferences.getBoolean("dralalio.launcher.key.CALENDAR_EVENTS_ENABLED", false)

        // The tip is offered only when the device supports calendars, calendar events are enabled
        // (default false) and permission is still missing.
        return supportsCalendars && calendarsEnabled
                && !app.permissionManager.hasCalendarPermission()
    }

    private fun stopListening() {
        if (receiverRegistered) {
            context.unregisterReceiver(this)
            receiverRegistered = false
        }
    }

    override fun createTip(prompt: PromptType, signatureKey: ActionItem2.SignatureKey): ActionItem2 {
        require(prompt == PromptType.GRANT_CALENDAR_PERMISSION)

        return ActionItem2(signatureKey, R.string.grant_calendar_permission_tip_primary,
                descriptionRes = R.string.grant_calendar_permission_tip_secondary,
                iconResId = R.drawable.app_calendar_icon
        ) { _, _ ->
            app.launch {
                val permission = Manifest.permission.READ_CALENDAR
                if (app.permissionManager.requestPermission(permission) == PermissionResult.GRANTED) {
                    updateEventCache()
                } else {
                    eventCache.showHomeEventsDialog()
                }
            }
        }
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
        // Only a change to the calendar ID filter reloads events; all other keys are ignored.
        when (key) {
            "dralalio.launcher.key.CALENDAR_ID_FILTER" -> {
                updateEventCache()
            }
        }
    }

    /** Stops following the calendar (AtAGlanceManager, when the events are turned off). */
    fun stop() = destroy()

    fun destroy() {
        app.preferences.unregisterOnSharedPreferenceChangeListener(this)
        app.hostEvents.removeListener(this)
        app.clockWidget.removeTickListener(this)

        app.tipManager.requestTip(PromptType.GRANT_CALENDAR_PERMISSION, this)

        stopListening()
    }

    override fun onPermissionDenied(activity: Activity, requestCode: Int, permission: String, permanent: Boolean): Boolean {
        // Returns true only for READ_CALENDAR, after asking for the tip again and running
        // updateEventCache, which bails out while permission is missing.
        if (permission == Manifest.permission.READ_CALENDAR) {
            app.tipManager.requestTip(PromptType.GRANT_CALENDAR_PERMISSION, this@CalendarMonitor)
            updateEventCache()

            return true
        }

        return false
    }

    fun updateEventCache() {
        if (!app.permissionManager.hasCalendarPermission()) {
            app.tipManager.requestTip(PromptType.GRANT_CALENDAR_PERMISSION, this@CalendarMonitor)
            return
        }

        app.launch {
            val calendar = Calendar.getInstance()
            val start = calendar.timeInMillis
            // Example: at Mon 09:30 the refresh point becomes Tue 09:30 and the query runs until
            // Wed 09:30, a 48-hour range.
            calendar.add(Calendar.DATE, 1)
            nextRefreshMillis = calendar.timeInMillis
            calendar.add(Calendar.DATE, 1)
            val end = calendar.timeInMillis

            events = withContext(Dispatchers.IO) {
                eventCache.getSimpleEvents(start, end)
            }

            // When any event has a nonzero duration, the refresh point is instead set one day
            // after start as cleared by clearTime.
            if (events.any { it.duration != 0 }) {
                calendar.timeInMillis = start
                calendar.clearTime()
                calendar.add(Calendar.DATE, 1)
                nextRefreshMillis = calendar.timeInMillis
            }

            updateWindow(start)
        }
    }

    private fun updateWindow(nowInMillis: Long) {
        val previousWindow = currentWindow
        val newWindow = findWindow(events, nowInMillis)
        // Listeners rebuild only when the window differs, so repeated ticks with the same result
        // cause no rebuild.
        if (previousWindow != newWindow) {
            currentWindow = newWindow
            listener.rebuildInfo()
        }
    }

    private fun findWindow(events: List<CalendarEvent>, nowInMillis: Long): CalendarWindow? {
        if (events.isEmpty()) return null

        // Earliest span start, span end or begin time at or after now, which is the next moment
        // the active set can change; it is passed to CalendarWindow.
        var nextEventMillis = Long.MAX_VALUE
        var nextEvents: MutableList<CalendarEvent> = ArrayList()

        val eventSpans = events.map { EventSpan(it) }
        for (eventSpan in eventSpans) {
            // Span end is exclusive. Example: a timed event 15:00–16:00 at now 10:00 has span
            // 03:00–16:00, so it is active, and nextEventMillis becomes 15:00.
            if (eventSpan.startMillis <= nowInMillis && eventSpan.endMillis > nowInMillis) {
                nextEvents.add(eventSpan.event)
            }
            if (nowInMillis <= eventSpan.startMillis && nextEventMillis > eventSpan.startMillis) {
                nextEventMillis = eventSpan.startMillis
            }
            if (nowInMillis <= eventSpan.endMillis && nextEventMillis > eventSpan.endMillis) {
                nextEventMillis = eventSpan.endMillis
            }
            if (nowInMillis <= eventSpan.event.beginTime && nextEventMillis > eventSpan.event.beginTime) {
                nextEventMillis = eventSpan.event.beginTime
            }
        }

        // Events that lie wholly in the future do not produce a window.
        return if (nextEvents.isEmpty()) {
            null
        } else {
            CalendarWindow(context, app.clockWidget, nextEvents, nextEventMillis)
        }
    }

    // An event is shown from 6 hours (all-day) or 12 hours (timed) before it begins until it ends.
    inner class EventSpan(val event: CalendarEvent) {
        /**
         * 21600000 ms is 6 hours and 43200000 ms is 12 hours.
         */
        val startMillis: Long = if (event.isAllDay()) {
            event.beginTime - 21600000
        } else {
            event.beginTime - 43200000
        }
        val endMillis: Long = event.endTime
    }

    /**
     * Returns the window from the last updateWindow call, which can lag until the next qualifying
     * tick.
     */
    fun getCurrentWindow(): CalendarWindow? {
        return currentWindow
    }

    /**
     * With no current window, ticks do nothing, so the window is recomputed only through
     * updateEventCache.
     */
    override fun onTick(nowInMillis: Long) {
        currentWindow?.let { window ->
            if (nowInMillis >= window.endMillis) {
                // Example: the window ends at 15:00 and the refresh point is Tue 09:30, so a tick
                // at 15:00 Monday only recomputes the window.
                if (nowInMillis > nextRefreshMillis) {
                    updateEventCache()
                } else {
                    updateWindow(nowInMillis)
                }
            }
        }
    }

    /**
     * Returns false because no activity results are handled here.
     */
    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        return false
    }

    companion object
}
