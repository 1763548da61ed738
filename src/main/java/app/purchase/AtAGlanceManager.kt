/*
 * Collects weather, battery and calendar data into one snapshot and tells registered listeners
 * when that snapshot changes. A monitor runs only while its preference is on and the pending
 * purchase is entitled. Purchase changes and preference changes both lead to updateMonitors, which
 * starts or releases monitors and rebuilds the snapshot when any of them changed. Opening the
 * calendar either starts an external intent or shows an event dialog, depending on a stored flag.
 */
package app.purchase

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.SharedPreferences
import android.os.BatteryManager
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.util.ActivityOptionsHelper
import dralalio.launcher.weather.WeatherProvider

class AtAGlanceManager(private val environment: LauncherHost)
    : PurchaseModel.PurchaseListener, SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Holds the latest snapshot, with a null field for each monitor that is not running.
     * rebuildInfo replaces it as a whole, so readers never see a partly updated value.
     */
    var info = AtAGlanceInfo(null, null, null)
        private set

    private var batteryMonitor: BatteryMonitor? = null
    private var calendarMonitor: CalendarMonitor? = null
    private var weatherMonitor: WeatherProvider? = null

    private var calendarOpenDirectly: Boolean = false

    private val listeners: MutableList<OnInfoChangedListener> = ArrayList()

    init {
        calendarOpenDirectly = environment.preferences().getBoolean("dralalio.launcher.key.CALENDAR_OPEN_DIRECTLY", false)

        environment.purchaseModel().addListener(this, false)

        // Creates the monitors for features that are already enabled. With nothing enabled,
        // changed stays false and info keeps its three nulls.
        updateMonitors()

        environment.preferences().registerOnSharedPreferenceChangeListener(this)
    }

    // Starts or stops each monitor to match the preferences and rebuilds the info if any of them changed.
    private fun updateMonitors() {
        val pen = environment.purchaseModel().pendingPurchase.isEntitled
        val prefs = environment.preferences()

        // Each feature needs both its preference and entitlement. For example, WEATHER_ENABLED
        // true while not entitled gives wantWeather false, so an existing weather monitor is
        // released.
        val wantWeather = prefs.getBoolean("dralalio.launcher.key.WEATHER_ENABLED", false) && pen
        val wantBattery = prefs.getBoolean("dralalio.launcher.key.SHOW_BATTERY", false) && pen
        val wantCalendar = prefs.getBoolean("dralalio.launcher.key.CALENDAR_EVENTS_ENABLED", false) && pen

        var changed = false
        val haveWeather = weatherMonitor != null
        // Acting only when wanted and present differ keeps a running monitor from being recreated.
        // The old monitor is released before its reference is dropped.
        if (wantWeather != haveWeather) {
            weatherMonitor = if (wantWeather)
                WeatherProvider(this, environment)
            else {
                weatherMonitor?.release()
                null
            }
            changed = true
        }
        val haveBattery = batteryMonitor != null
        if (wantBattery != haveBattery) {
            batteryMonitor = if (wantBattery)
                BatteryMonitor(this, environment.context().getSystemService(BatteryManager::class.java), environment.context())
            else {
                batteryMonitor?.stop()
                null
            }
            changed = true
        }

        val haveCalendar = calendarMonitor != null
        if (wantCalendar != haveCalendar) {
            calendarMonitor = if (wantCalendar) {
                CalendarMonitor(this, environment)
            } else {
                calendarMonitor?.destroy()
                null
            }
            changed = true
        }

        // One flag covers all three monitors, so a single rebuild serves any mix of toggles.
        if (changed) rebuildInfo()
    }

    fun refreshWeather() {
        weatherMonitor?.incrementRefreshCount()
    }

    fun refreshCalendar() {
        calendarMonitor?.updateEventCache()
    }

    override fun onPurchaseStateChanged(state: PurchaseModel.PurchaseState) {
        updateMonitors()
    }

    /**
     * Returns true when it handled the request itself, either by refreshing or by showing the
     * event dialog. It returns false only when the calendar is set to open directly, which leaves
     * that to the caller.
     */
    fun openCalendarIfAllowed(): Boolean {
        if (DebugFlags.state.isGranted) {
            refreshWeather()
            return true
        } else if (!calendarOpenDirectly) {
            environment.calendarManager().showEventDialog(weatherMonitor)
            return true
        }
        return false
    }

    /**
     * Listeners run after info is assigned, so each one reads the new snapshot.
     */
    fun rebuildInfo() {
        info = AtAGlanceInfo(weatherMonitor?.preview,
                batteryMonitor?.currentInfo(),
                calendarMonitor?.getCurrentWindow())
        for (listener in listeners) {
            listener.onInfoChanged()
        }
    }

    fun openCalendar() {
        if (calendarOpenDirectly) {
            val intent = CalendarManager.buildOpenIntent(environment.calendarManager())

            val context = environment.context()
            intent.addLaunchFlags()
            intent.sourceBounds = null

            // fromView gets a null view here, so defaultOptions is used whenever that yields null.
            val opts = ActivityOptionsHelper
            val activityOptions = opts.fromView(null)
                    ?: opts.defaultOptions(context)
            // A missing calendar activity and other launch failures are reported instead of thrown
            // to the caller.
            try {
                context.startActivity(intent, activityOptions)
            } catch (anf: ActivityNotFoundException) {
                ErrorReporter.reportActivityNotFound(context)
            } catch (e: Exception) {
                ErrorReporter.reportError(context, e)
            }
        } else {
            environment.calendarManager().showEventDialog(weatherMonitor)
        }
    }

    /**
     * Only the four listed keys have an effect. Other keys and a null key match no branch.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
        when (key) {
            "dralalio.launcher.key.CALENDAR_OPEN_DIRECTLY" -> calendarOpenDirectly = environment.preferences().getBoolean("dralalio.launcher.key.CALENDAR_OPEN_DIRECTLY", true)
            "dralalio.launcher.key.WEATHER_ENABLED", "dralalio.launcher.key.CALENDAR_EVENTS_ENABLED", "dralalio.launcher.key.SHOW_BATTERY" -> updateMonitors()
        }
    }

    /**
     * The list allows duplicates, so a listener added twice is notified twice, and each remove
     * drops one entry.
     */
    fun addListener(listener: OnInfoChangedListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: OnInfoChangedListener) {
        listeners.remove(listener)
    }

    interface OnInfoChangedListener {
        fun onInfoChanged()
    }

    data class AtAGlanceInfo(val weather: WeatherProvider.WeatherPreview?,
                             val battery: BatteryMonitor.BatteryInfo?,
                             val calendarEvent: CalendarWindow?)
}

/** The launch flags of [addLaunchFlags], on the intent the calendar is opened with. */
private fun Intent.addLaunchFlags(): Intent = addLaunchFlags(this)
