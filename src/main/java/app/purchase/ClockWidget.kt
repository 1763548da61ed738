/*
 * Keeps a formatted clock string current for the launcher by holding a Calendar in the active time
 * zone and reformatting it whenever the system sends a minute tick, a time change or a zone
 * change, or when the 12/24-hour setting changes. Each refresh stores the new text and passes the
 * timestamp to every registered TickListener, but refreshes are skipped while the widget is
 * inactive. onShow registers the broadcast receiver and the settings observer, then activates the
 * widget. onPause unregisters the receiver and deactivates it, and onHide drops the settings
 * observer.
 */
package app.purchase

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.provider.Settings
import android.text.SpannableStringBuilder
import android.text.format.DateFormat
import android.text.style.TextAppearanceSpan
import dralalio.launcher.R
import dralalio.launcher.core.Launcher
import dralalio.launcher.core.Refreshable
import dralalio.launcher.util.FeatureFlags
import common.ForegroundState
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

class ClockWidget(private val host: Launcher) : Refreshable,  ClockLifecycle {
    private val context: Context = host.context
    private val listeners = ArrayList<TickListener>()
    /**
     * Gates updateTime; it starts false, so no ticks reach listeners until onShow calls
     * setActive(true).
     */
    private var isActive: Boolean = false

    private var timePattern: CharSequence? = null
    private var shortTimePattern: CharSequence? = null
    private var datePattern: CharSequence? = null
    private var is24HourModeEnabled: Boolean = false
    private var amPmVisible: Boolean = false

    private var calendar: Calendar? = null
    /**
     * True while timeReceiver is registered; start and stop check it so the receiver is never
     * registered or unregistered twice.
     */
    private var started: Boolean = false
    private val handler = Handler()
    /**
     * Offset from UTC in milliseconds, including daylight time, of the zone chosen by the last
     * setZone call, measured when that call ran.
     */
    var zoneOffset: Int = 0
        private set(value) {field = value}
    private val settingsObserver: SettingsObserver = SettingsObserver(handler)
    /**
     * When non-null, formatCurrentTime shows today at this hour with minute 0 instead of the live
     * calendar time.
     */
    private var hourOverride: Int? = null

    private val timeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (Intent.ACTION_TIMEZONE_CHANGED == intent.action) {
                // The zone-change broadcast carries the new zone id in this extra; if it is
                // absent, setZone falls back to the default zone.
                val tz = intent.getStringExtra("time-zone")
                setZone(tz)
            }
            // Runs for every broadcast, including the minute tick, so the text advances once a
            // minute.
            updateTime()
        }
    }

    private inner class SettingsObserver(handler: Handler) : ContentObserver(handler) {
        override fun onChange(selfChange: Boolean) {
            loadPreferences()
            updateTime()
        }

        override fun onChange(selfChange: Boolean, uri: Uri?) {
            loadPreferences()
            updateTime()
        }
    }

    private lateinit var currentText : CharSequence

    /**
     * The order matters: setZone creates the calendar and loadPreferences sets timePattern, and
     * formatCurrentTime needs both, failing on calendar!! if the calendar is missing.
     */
    init {
        setZone(null)
        loadPreferences()
        start()
        currentText = formatCurrentTime()
        host.addRefreshable(this)
        host.scrollActions.addCallback(this)
        host.activityHost.foregroundState.addListener(this)
        // Takes effect only because start() above has already set started.
        registerSettingsObserver()
    }

    public interface TickListener {
        fun onTick(time: Long);
    }

    private fun updateTime() {
        if (!isActive) return;
        // With the fixed-clock debug flag, a constant timestamp is shown instead of the current time
        val time: Long = if (DebugFlags.flags.fixedClock) 1535635193000L else System.currentTimeMillis()
        calendar!!.setTimeInMillis(time);
        currentText = formatCurrentTime()
        for (listener in listeners) {
            listener.onTick(time)
        }
    }

    private fun unregisterSettingsObserver() {
        context.contentResolver.unregisterContentObserver(settingsObserver)
    }

    private fun registerSettingsObserver() {
        if (!started)
            return
        // Unregistering first keeps a repeated onShow from registering the same observer twice.
        unregisterSettingsObserver()
        context.contentResolver.registerContentObserver(Settings.System.getUriFor(Settings.System.TIME_12_24), true,
            settingsObserver)
    }

    private fun setActive(isActive: Boolean) {
        // A no-op when the state is unchanged; on activation it refreshes at once, so text left
        // over from the paused period is replaced.
        if (this.isActive == isActive) return;
        this.isActive = isActive
        if (isActive) {
            updateTime();
        }
    }

    private fun getOffset(time: Long = System.currentTimeMillis(), tz: TimeZone = TimeZone.getDefault()): Int {
        return tz.getOffset(time)
    }

    private fun start() {
        if (started) return
        started = true
        registerTimeReceiver()
        setZone(null)
    }

    private fun registerTimeReceiver() {
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_TIME_TICK)
        filter.addAction(Intent.ACTION_TIME_CHANGED)
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED)
        // Passing the handler delivers onReceive on the looper thread the handler was created on.
        context.registerReceiver(timeReceiver, filter, null, handler)
    }

    private fun formatCurrentTime(): CharSequence {
        var date: CharSequence?
        if (DebugFlags.flags.showFakeTime) return "13:37"
        // For example, hourOverride 9 uses today at 09:00, which formats as "9:00" with a 12-hour
        // pattern or "09:00" with "HH:mm".
        val overrideFormatDate = if (hourOverride != null) {
            val overrideDate = Calendar.getInstance()
            overrideDate.set(Calendar.HOUR_OF_DAY, hourOverride!!)
            overrideDate.set(Calendar.MINUTE, 0)
            overrideDate
        } else {
            calendar!!
        }
        date = DateFormat.format(timePattern, overrideFormatDate)
        if (amPmVisible) {
            val spannableStringBuilder = SpannableStringBuilder().append(date)
            date = spannableStringBuilder
            // If the AM/PM lookup throws, the exception is swallowed and the plain time text is
            // kept.
            try {
                val amPm = DateFormat.format("a", overrideFormatDate)
                spannableStringBuilder.append(" " + amPm, TextAppearanceSpan(context, R.style.Theme_Catalog_Font_TextAppearance_AmPm), 0)
            } catch (e: UnsupportedOperationException) {
            }
        }
        return date!!
    }

    private fun setZone(tz: String?) {
        val timeZone = if (tz != null)TimeZone.getTimeZone(tz) else TimeZone.getDefault()
        calendar = Calendar.getInstance(timeZone)
        zoneOffset = getOffset(tz = timeZone)
    }

    private fun stop() {
        if (!started) return
        unregisterTimeReceiver()
        started = false
    }

   private fun unregisterTimeReceiver() {
        context.unregisterReceiver(timeReceiver)
    }

    fun cycleHourOverride(){
        // Toggles between null and an hour picked by the first matching flag, in the order listed:
        // a tablet without use10Hour or use9Hour gets 8, and the next call clears it.
        hourOverride = if (hourOverride == null){
            when {
                FeatureFlags.use10Hour -> 10
                FeatureFlags.use9Hour -> 9
                FeatureFlags.isTablet || FeatureFlags.isWatch -> 8
                FeatureFlags.isTv || FeatureFlags.isCar -> 7
                FeatureFlags.isLegacy -> 6
                else -> 5
            }
        }else null
        // The new text appears at once only while the widget is active; otherwise it waits for the
        // next active update.
        updateTime()
    }

    fun removeTickListener(listener: TickListener){
        listeners.remove(listener)
    }

    /**
     * Formats in the default time zone, whereas currentDate uses the calendar and its zone.
     */
    fun formatDate(time: Long): CharSequence {
        return DateFormat.format(datePattern, time)

    }

    fun currentDate(): CharSequence {
        return DateFormat.format(datePattern, calendar!!)
    }

    fun formatTime(time: Long): CharSequence {
        return DateFormat.format(shortTimePattern, time)
    }

    fun getCurrentText(): CharSequence {
        return currentText
    }

    override fun onShow(time: Long) {
        start()
        registerSettingsObserver()
        setActive(true)
    }

    override fun onHide() {
        unregisterSettingsObserver();
    }

    fun addTickListener(listener: TickListener){
        // Duplicate listeners are ignored, so each one gets a single onTick per update.
        if (!listeners.contains(listener))
        listeners.add(listener)
    }

    fun loadPreferences() {
        val prefs = host.preferences
        val locale = Locale.getDefault()
        prefs.getBoolean("dralalio.launcher.key.SHOW_CLOCK", true)
        prefs.getBoolean("dralalio.launcher.key.WEATHER_ENABLED", false)
        is24HourModeEnabled = DateFormat.is24HourFormat(context)
        amPmVisible = false
        // Every "a" and every space is stripped from the locale's best pattern, so a pattern such
        // as "h:mm a" becomes "h:mm".
        timePattern = (if (is24HourModeEnabled) DateFormat.getBestDateTimePattern(locale, "HH:mm")
        else DateFormat.getBestDateTimePattern(locale, "h:mm")).replace("a", "").replace(" ", "")
        // A fixed pattern, not localized; the 12-hour form keeps its AM/PM marker.
        shortTimePattern = if (is24HourModeEnabled) "HH:mm" else "h:mm a"
        datePattern = DateFormat.getBestDateTimePattern(locale, "EEE, MMMd")

    }

    override fun onPause() {
        // The settings observer stays registered until onHide.
        stop()
        setActive(false)
    }

    companion object
}

/**
 * When the clock runs: [onShow] when the home UI resumes (at [time], uptime), [onPause] when it pauses, and [onHide]
 * when the home activity is gone.
 */
interface ClockLifecycle : ForegroundState.Listener, ScrollActions.ScrollActionCallback {
    fun onShow(time: Long)
    fun onHide()

    /**
     * Maps the foreground and scroll callbacks onto the clock lifecycle, passing the resume time
     * through as onShow's time.
     */
    override fun onResumeTick(resumedAt: Long) = onShow(resumedAt)
    override fun onHostDestroyed() = onHide()
}
