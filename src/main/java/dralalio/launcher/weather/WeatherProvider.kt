/*
 * Keeps the launcher's weather preview current: on start it loads a cached forecast from the cache
 * directory, then registers for time ticks, activity results and preference changes. Each tick
 * runs refreshIfStale, which rebuilds the preview from weatherData every UPDATE_INTERVAL and
 * starts ConnectToServerCoroutine once nextRefreshTime has passed and no refresh job is active.
 * calculateNewWeather picks the point to fetch for, which may be the device's current location.
 * Every assignment to weatherData rebuilds cachedPreview and asks atAGlanceManager to rebuild, and
 * release undoes the registrations made in init.
 */
package dralalio.launcher.weather

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.drawable.Drawable
import android.location.Location

import base.ActionItem
import base.ActivityResultDispatcher
import app.purchase.AtAGlanceManager
import base.CrashLogger
import base.ErrorReporter
import base.FeatureFlags
import base.IconDrawable
import base.PromptProvider
import app.purchase.PromptType
import base.ResourceUtils
import base.TimeTicker

import dralalio.launcher.R
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.util.IntentUtilsHelper
import dralalio.launcher.util.LauncherUtil
import dralalio.launcher.util.LocationUtils

import com.google.android.gms.location.LocationServices

import java.io.File
import java.util.Locale
import java.util.concurrent.atomic.AtomicReference

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WeatherProvider(
    private val atAGlanceManager: AtAGlanceManager,
    private val launcherHost: LauncherHost
) : TimeTicker.Listener, ActivityResultDispatcher.Listener, SharedPreferences.OnSharedPreferenceChangeListener,
    PromptProvider {
    private val settings = launcherHost.weather
    private val context = launcherHost.context

    /**
     * The point the last fetch actually used, read back from the shared reference after the fetch;
     * a saved-location change equal to it is ignored.
     */
    private var location: GeoPoint? = null
    var weatherData: WeatherData? = null
        set(value) {
            // Any assignment, including null, recomputes the preview for the current time, so
            // clearing the data also clears what is shown.
            field = value
            updatePreview(value?.toCurrentConditionsAt(System.currentTimeMillis()))
        }
    /**
     * Only selects which demo preview getPreview returns when demo weather is on.
     */
    private var refreshCount = 0
    /**
     * Zero until init runs, so with no cache the first check always starts a refresh.
     */
    private var nextRefreshTime = 0L
    /**
     * When the preview is next recomputed from existing data, kept about UPDATE_INTERVAL ahead by
     * updatePreview.
     */
    private var lastScheduledTime = 0L
    private var refreshJob: Job? = null
    private var cachedPreview: WeatherPreview? = null

    init {
        // Listeners are registered only after the cache read, so no tick or preference callback
        // arrives before weatherData is loaded.
        launcherHost.launch {
            if (!FeatureFlags.skipWeatherCache()) {
                val data = withContext(Dispatchers.IO) { readCacheFile() }

                if (data != null) {
                    weatherData = data
                }
            }

            // A forecast created at time T is refetched after T plus two hours; without cached
            // data the value 0 makes any current time stale.
            val timeOut = weatherData?.let { it.createdTimestamp + REFRESH_INTERVAL } ?: 0L
            nextRefreshTime = timeOut
            launcherHost.scrollActions.addCallback(this@WeatherProvider)
            launcherHost.lifecycleHelper.addListener(this@WeatherProvider)
            launcherHost.sharedPreferences.registerOnSharedPreferenceChangeListener(this@WeatherProvider)

            refreshIfStale(System.currentTimeMillis())
        }
    }

    private fun openCalendar() {
        // Despite the name, this only posts an ENTER_LOCATION update to the event bus so the
        // prompt's visibility is re-evaluated.
        launcherHost.eventBus.update(PromptType.ENTER_LOCATION, this)
    }

    private fun reloadCache() {
        launcherHost.launch {
            // Re-parsing rather than converting in place lets initialize apply the current unit
            // setting; a missing or unreadable file leaves the old data.
            val data = withContext(Dispatchers.IO) { readCacheFile() }
            if (data != null) {
                weatherData = data
            }
        }
    }

    private fun readCacheFile(): WeatherData? {
        val file = File(context.cacheDir, CACHE_FILE_NAME)

        return if (file.exists()) {
            val modifiedTime = file.lastModified()
            // Example: a file modified at T and read at T plus 13 hours is past the 12-hour
            // lifetime, so it is deleted and null returned.
            if (System.currentTimeMillis() > modifiedTime + CACHE_LIFETIME) {
                file.delete()
                null
            } else {
                try {
                    // The file's modification time becomes the data's timestamp; read errors land
                    // in the catch below, parse errors are handled in parseCachedWeather.
                    parseCachedWeather(file.bufferedReader().use { it.readText() }, modifiedTime)
                } catch (e: Exception) {
                    ErrorReporter.logError(e)
                    null
                }
            }
        } else null
    }

    internal fun parseCachedWeather(string: String, timestamp: Long): WeatherData? {
        return try {
            launcherHost.json.decodeFromString(WeatherData.serializer(), string).apply {
                // Decoded data is unusable until initialize has applied the unit setting and
                // timestamp.
                initialize(settings.useMetricUnits, timestamp)
            }
        } catch (e: Exception) {
            CrashLogger.log(e)
            null
        }
    }

    private fun lookupPreview(): WeatherPreview? {
        // demoPreviews must not be empty, since the remainder by zero throws; otherwise the index
        // cycles as refreshCount grows.
        val index = refreshCount % settings.demoPreviews.size

        return settings.demoPreviews.get(index)
    }

    internal fun writeCacheFile(text: String) {
        val file = File(context.cacheDir, CACHE_FILE_NAME)
        try {
            // Overwrites the whole file, which also resets the modification time that
            // readCacheFile measures the lifetime from.
            file.bufferedWriter().use { it.write(text) }
        } catch (e: Exception) {
            ErrorReporter.logError(e)
        }
    }

    private fun clearCache() {
        weatherData = null
        launcherHost.launch {
            withContext(Dispatchers.IO) {
                // Deletion runs on the IO dispatcher, and the refresh starts only after it
                // completes, so a new fetch never races the old file.
                File(context.cacheDir, CACHE_FILE_NAME).delete()
            }
            refreshWeather()
        }
    }

    private fun updatePreview(data: WeatherPreview?) {
        cachedPreview = data
        // Pushes the next recompute UPDATE_INTERVAL past the moment of this update, whoever
        // triggered it.
        lastScheduledTime = System.currentTimeMillis() + UPDATE_INTERVAL
        atAGlanceManager.rebuildInfo()
    }

    fun openForecastPage() {
        val location = settings.savedLocation
        if (location == null) {
            // With no saved location there is nothing to open, so only an error is shown.
            ErrorReporter.showError(context)
        } else {
            val unit = if (settings.useMetricUnits) "ca12" else "us12"
            val language = Locale.getDefault().language
            val url = String.format(
                "https://darksky.net/forecast/%s,%s/%s/%s",
                location.latitude,
                location.longitude,
                unit,
                language
            )
            IntentUtilsHelper.openUrl(context, url, null)
        }
    }

    override fun onStateChanged(
        actionCode: PromptType,
        callback: app.purchase.ActionItem2.SignatureKey
    ): ActionItem {
        // Only the location prompt is served; any other type throws IllegalArgumentException.
        require(actionCode == PromptType.ENTER_LOCATION)
        return ActionItem(callback, R.string.enter_city, iconResId = R.drawable.ic_pin_drop) { _, _ ->
            settings.openLocationPicker()
        }
    }

    fun getPreview(): WeatherPreview? {
        // With demo weather on, the real preview is ignored and a demo entry chosen by
        // refreshCount is returned.
        return if (!FeatureFlags.useDemoWeather()) cachedPreview
        else lookupPreview()
    }

    private fun refreshIfStale(time: Long) {
        // The two checks are independent: the preview can be recomputed from old data while no
        // fetch is due, and the reverse.
        if (time > lastScheduledTime) {
            lastScheduledTime = UPDATE_INTERVAL + time
            updatePreview(weatherData?.toCurrentConditionsAt(time))
        }

        if (time > nextRefreshTime) {
            val job = refreshJob
            // A still-running job is left alone rather than restarted on every tick.
            if (job == null || !job.isActive) {
                refreshWeather()
            }
        }
    }

    private fun refreshWeather() {
        // While refreshing is suspended nothing happens, not even the prompt update.
        if (launcherHost.refreshPolicy.isSuspended()) {
            return
        }
        val location = settings.savedLocation
        if (location == null) {
            openCalendar()
        } else {
            // Any earlier job is cancelled first, so at most one fetch runs from here.
            refreshJob?.cancel()
            refreshJob = launcherHost.launch(block = ConnectToServerCoroutine(this, location))
        }
    }

    fun incrementRefreshCount() {
        refreshCount++
        atAGlanceManager.rebuildInfo()
    }

    fun release() {
        // Mirrors init: cancels the fetch and removes the three registrations made there.
        refreshJob?.cancel()
        openCalendar()
        launcherHost.scrollActions.removeCallback(this)
        launcherHost.lifecycleHelper.removeListener(this)
        launcherHost.sharedPreferences.unregisterOnSharedPreferenceChangeListener(this)
    }

    internal suspend fun calculateNewWeather(fromLocation: GeoPoint): WeatherData? {
        launcherHost.readyState.awaitReady()
        // The current location replaces the saved point only when location use is on and the
        // device has moved far enough.
        val tmp = if (settings.useCurrentLocation) getLocationIfTravelled(fromLocation) else null

        // The fetch may replace the point it was given, so it is shared by reference.
        val pointRef = AtomicReference<GeoPoint?>(
            if (tmp != null) GeoPoint(tmp.latitude.toFloat(), tmp.longitude.toFloat()) else fromLocation
        )
        val data = withContext(Dispatchers.IO, FetchWeatherCoroutine(this, pointRef))

        // Read back after the fetch because the fetch may have replaced the point.
        this.location = pointRef.get()

        if (data != null && tmp != null) {
            // The travelled location is saved only when the fetch returned data.
            settings.saveAddressLocation(tmp)
        }

        return data
    }

    private suspend fun requestCurrentLocationSilently(context: Context): Location? {
        LauncherUtil.checkThread()
        // Without permission it returns null instead of asking, keeping the call silent.
        return if (!launcherHost.permissionManager.hasLocationPermission()) {
            null
        } else {
            val client = LocationServices.getFusedLocationProviderClient(context)
            val lastLocation = LocationUtils.getLastLocation(client)
            // A last fix is accepted only if it is at most 7200000 ms, two hours, old.
            if (lastLocation != null && lastLocation.time >= System.currentTimeMillis() - 7200000L) {
                lastLocation
            } else {
                // The last known fix is missing or too old, so ask for a fresh one.
                val freshLocation = LocationUtils.requestLocation(client, LocationUtils.createLocationRequest())
                if (freshLocation == null || freshLocation.time < System.currentTimeMillis() - 7200000L) {
                    null
                } else {
                    freshLocation
                }
            }
        }
    }

    private suspend fun getLocationIfTravelled(fromLocation: GeoPoint): Location? {
        val tmp = requestCurrentLocationSilently(context)

        return if (tmp != null) {
            val array = FloatArray(1).let {
                // distanceBetween writes the distance in metres into the first element of the
                // array.
                Location.distanceBetween(
                    fromLocation.latitude.toDouble(),
                    fromLocation.longitude.toDouble(),
                    tmp.latitude,
                    tmp.longitude,
                    it
                )
                it
            }

            // Only counts as travelled after moving at least 100 km.
            if (array[0] < 100000) null else tmp
        } else {
            null
        }
    }

    // The names the weather classes call these members by.
    internal val launcher: LauncherHost get() = launcherHost
    internal var cacheExpiryTime: Long
        get() = nextRefreshTime
        set(value) { nextRefreshTime = value }
    internal fun parseCachedWeatherFor(body: String, timestamp: Long) = parseCachedWeather(body, timestamp)
    internal fun writeCacheFileFor(body: String) = writeCacheFile(body)
    /** The weather server's base URL: the setting [KEY_SERVER_URL], by default the launcher's own server. */
    internal val serverUrl: String get() = launcherHost.sharedPreferences.getString(KEY_SERVER_URL, null) ?: "https://app.example"
    /**
     * The property's getter would otherwise compile to getPreview() and clash with the function of
     * that name.
     */
    @get:JvmName("previewValue")
    val preview: WeatherPreview? get() = getPreview()

    fun getLauncherHost(): LauncherHost {
        return launcherHost
    }

    override fun shouldShowPrompt(action: PromptType): Boolean {
        require(action == PromptType.ENTER_LOCATION)
        return settings.needsLocationPrompt()
    }

    override fun onTimeTick(time: Long) {
        refreshIfStale(time)
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
        // A null key, as sent when preferences are cleared, is ignored.
        if (key != null) {
            when (key) {
                "dralalio.launcher.key.WEATHER_LOCATION_LONG" -> {
                    if (settings.savedLocation == location) {
                        return
                    } else {
                        // A different location drops the old forecast and fetches for the new one,
                        // and the prompt is re-evaluated.
                        clearCache()
                        openCalendar()
                    }
                }
                "dralalio.launcher.key.USE_METRIC_UNITS" -> {
                    reloadCache()
                }
            }
        }
    }

    override fun onPermissionResult(activity: Activity, requestCode: Int, permissions: String, grantResults: Boolean): Boolean {
        // Permission results are never consumed here.
        return false
    }

    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Only request code 5403 is handled; it is answered by asking for the current location
        // again and consuming the result.
        return if (requestCode != 5403) {
            false
        } else {
            settings.requestCurrentLocation(activity, false)
            true
        }
    }

    override fun onTimeChanged() {}

    /**
     * Holds what the glance shows: the temperature text and an icon resource; equality over both
     * lets two previews be compared by value.
     */
    class WeatherPreview(
        private val displayTemperature: CharSequence?,
        private val iconRes: Int?
    ) {
        fun getDisplayTemperature(): CharSequence? {
            return displayTemperature
        }

        fun getIcon(context: Context): Drawable? {
            return getIconDrawable(context)?.let { drawable ->
                IconDrawable(drawable).apply {
                    applyTheme(context)
                    // The icon is themed and scaled to 0.7 of its size before it is returned.
                    setScale(0.7f)
                }
            }
        }

        fun getIconDrawable(context: Context): Drawable? {
            // Both null and 0 mean no icon, so no resource lookup is attempted.
            return if (iconRes == null || iconRes == 0) {
                null
            } else {
                ResourceUtils.getDrawable(context, iconRes)
            }
        }

        override fun equals(other: Any?): Boolean {
            return if (this === other) true
            else other is WeatherPreview && displayTemperature == other.displayTemperature && iconRes == other.iconRes
        }

        override fun hashCode(): Int {
            // Null fields contribute 0, matching the null-tolerant comparison in equals.
            return (displayTemperature?.hashCode() ?: 0) * 31 + (iconRes?.hashCode() ?: 0)
        }

        override fun toString(): String {
            return "WeatherPreview(displayTemperature=$displayTemperature, iconRes=$iconRes)"
        }
    }

    companion object {
        /**
         * Milliseconds: two hours between network refreshes.
         */
        private const val REFRESH_INTERVAL = 7200000
        /**
         * Milliseconds: fifteen minutes between preview recomputes.
         */
        private const val UPDATE_INTERVAL = 900000
        /**
         * Milliseconds: a cache file older than twelve hours is deleted instead of read.
         */
        private const val CACHE_LIFETIME = 43200000
        private const val CACHE_FILE_NAME = "weather"
        const val KEY_SERVER_URL = "dralalio.launcher.key.WEATHER_SERVER_URL"
    }
}
