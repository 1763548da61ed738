package dralalio.launcher.weather

import android.Manifest
import android.app.Activity
import android.content.IntentSender
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.content.Context

import androidx.core.content.edit

import dralalio.launcher.R
import dralalio.launcher.core.AppContext
import dralalio.launcher.dialog.MultiChoiceDialog as LambdaDialog
import dralalio.launcher.util.LocationHelper
import dralalio.launcher.util.SwitchCaseException
import dralalio.launcher.util.ThreadUtils

import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest

import common.LocationNotifier
import app.purchase.PermissionStatus
import app.purchase.ThemingManager
import common.reportError
import common.toDisplayName

import java.lang.ref.WeakReference
import java.util.Locale

import kotlin.math.roundToInt

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Manages the weather location and unit preferences.
 */
class WeatherManager(internal val container: AppContext) {

    internal val preferences get() = container.preferences
    internal val context get() = container.context

    companion object {

        /**
         * Gets the integer ID of the weather icon drawable for a icon name
         */
        fun getIconResourceId(iconName: String): Int {
            // An unknown name is reported but does not throw; callers get 0, which is not a
            // drawable ID, so they must handle it.
            return when (iconName) {
                "clear-day" -> R.drawable.weather_clear_day
                "clear-night" -> R.drawable.weather_clear_night
                "rain" -> R.drawable.weather_rain
                "snow" -> R.drawable.weather_snow
                "sleet" -> R.drawable.weather_sleet
                "wind" -> R.drawable.weather_wind
                "fog" -> R.drawable.weather_fog
                "cloudy" -> R.drawable.weather_cloudy
                "partly-cloudy-day" -> R.drawable.weather_cloudy_day
                "partly-cloudy-night" -> R.drawable.weather_cloudy_night
                else -> { SwitchCaseException(iconName).reportError(); 0 }
            }
        }

        /**
         * Gets the style resource matching the current theme's text color
         */
        fun getUnitsStringId(context: Context): Int {
            return when (ThemingManager.isDarkText(context)) {
                true -> R.string.weather_metric_1
                else -> R.string.weather_metric_2
            }
        }

        /**
         * Formats a precipitation chance for display, returns null if below threshold
         */
        fun formatPrecipitation(precipProbability: Float): String? {
            // Round to nearest 10
            val roundedPPrecip = (precipProbability * 10f).roundToInt() * 10

            // Don't return anything for precipitation below 25%
            if (roundedPPrecip < 25) return null

            return "$roundedPPrecip%"
        }

        /**
         * Formats a temperature for display with the degree symbol
         */
        fun formatTemperature(temperature: Float): String {
            // roundToInt throws on NaN; otherwise 21.6 gives "22°".
            return temperature.roundToInt().toString() + '\u00B0'
        }

        /**
         * Converts from Celsius to Fahrenheit
         */
        fun celsiusToFahrenheit(celsius: Float): Float {
            // 0 gives 32 and -2 gives 28.4.
            return celsius * 1.8f + 32f
        }

        /**
         * Same as [getIconResourceId], but partly cloudy night uses the clear day icon
         */
        /** The icon of a day of the forecast (the calendar sheet's day headers): days use the same icon names as hours. */
        fun getDailyIconResourceId(iconName: String): Int = getIconResourceId(iconName)

        /**
         * Only "partly-cloudy-night" is swapped, to the clear-day icon; every other name behaves
         * as in getIconResourceId, including the 0 result for unknown names.
         */
        fun getIconIdOrDefault(iconName: String): Int {
            return if (iconName.equals("partly-cloudy-night")) WeatherManager.getIconResourceId("clear-day") else WeatherManager.getIconResourceId(iconName)
        }
    }

    /**
     * Requests the location permission and, once granted, fetches the current location
     */
    internal fun chooseDynamicLocation(activity: Activity) {
        // The activity is held weakly so the suspended permission request does not keep it alive.
        // If it is gone by the time permission is granted, the location is not fetched.
        val weakActivity = WeakReference(activity)
        container.launch {
            val permissionStatus = container.permissionManager.requestPermission(Manifest.permission.ACCESS_FINE_LOCATION)
            // The dynamic flag is written before branching, so any result other than granted turns
            // it off.
            setDynamicLocation(permissionStatus == PermissionStatus.GRANTED)

            when (permissionStatus) {
                PermissionStatus.GRANTED -> weakActivity.get()?.let { requestCurrentLocation(it) }
                PermissionStatus.DENIED_FOREVER -> container.permissionManager.requestPermissionOn(container, Manifest.permission.ACCESS_FINE_LOCATION, R.string.permissions_weather_location_rationale)
                else -> {}
            }
        }
    }

    /**
     * The weather row of the calendar sheet (no location saved yet): without Pro access the Pro offer opens from [view]
     * for [entryPoint]; with it, the current location is asked for, for the activity of [view].
     */
    fun chooseDynamicLocation(view: android.view.View, entryPoint: app.purchase.EntryPoint) {
        if (!container.featureAccess.isGranted()) {
            container.purchaseModel.showUpgrade(view, entryPoint)
            return
        }
        // This walks the ContextWrapper chain of the view's context to reach its Activity, then
        // falls back to the container's activity. With neither, nothing happens.
        val activity = generateSequence(view.context) { (it as? android.content.ContextWrapper)?.baseContext }
            .firstNotNullOfOrNull { it as? Activity } ?: container.activity ?: return
        chooseDynamicLocation(activity)
    }

    /** The line under the calendar sheet's weather prompt: that the forecast is part of Pro, or (with Pro) that it uses the current location. */
    val promoText: CharSequence
        get() = context.getString(if (container.featureAccess.isGranted()) R.string.weather_promo_location else R.string.weather_promo_pro)

    /**
     * Gets if metric units should be used for temperature
     */
    fun isMetricUnits(): Boolean {
        // This value is used only until the user stores a choice; the locale's country decides the
        // default.
        return preferences.getBoolean("dralalio.launcher.key.USE_METRIC_UNITS", isMetricCountry())
    }

    /**
     * Returns true if weather is enabled but no location is saved
     */
    fun needsLocationPrompt(): Boolean {
        return isWeatherEnabled() && !hasSavedLocation()
    }

    /**
     * Determines whether or not the user has a saved location
     */
    internal fun hasSavedLocation(): Boolean {
        return getSavedLocation() != null
    }

    /**
     * Gets the user's saved location
     */
    fun getSavedLocation(): GeoPoint? {
        val latitude = preferences.getFloat("dralalio.launcher.key.WEATHER_LOCATION_LAT", -1f)
        val longitude = preferences.getFloat("dralalio.launcher.key.WEATHER_LOCATION_LONG", -1f)

        // Both coordinates must differ from the -1 that clearLocation writes, or no location
        // counts as saved.
        return if (latitude != -1f && longitude != -1f) {
            GeoPoint(latitude, longitude)
        } else {
            null
        }
    }

    /**
     * Checks if the user has enabled the dynamic location feature
     */
    fun isDynamicLocation(): Boolean {
        return preferences.getBoolean("dralalio.launcher.key.WEATHER_LOCATION_IS_DYNAMIC", false)
    }

    /**
     * Gets the name of the saved location
     */
    fun getLocationName(): String {
        val context = container.context
        val locationName = container.preferences.getString("dralalio.launcher.key.WEATHER_LOCATION_NAME", null)
        // Without a stored name this returns the "none" text, even when dynamic location is on.
        return when {
            locationName != null -> {
                if (container.preferences.getBoolean("dralalio.launcher.key.WEATHER_LOCATION_IS_DYNAMIC", false)) {
                    container.context.getString(R.string.weather_hybrid_location, context.getText(R.string.settings_weather_location_dynamic), locationName)
                } else {
                    locationName
                }
            }
            else -> context.getString(R.string.settings_weather_location_none)
        }
    }

    /**
     * Shows the picker dialog built by [ChoiceDialogLambda]
     */
    fun showLocationPicker() {
        val metricUnits = isMetricUnits()
        container.dialogManager.showDialog(LambdaDialog(container, ChoiceDialogLambda(this, metricUnits)))
    }

    /**
     * Saves doubles as a floating point location
     */
    private fun saveDoubleLocation(latitude: Double, longitude: Double, locationName: String?) {
        // Narrowing to Float keeps about 7 significant digits, so 12.3456789 is stored as about
        // 12.345679.
        saveLocation(latitude.toFloat(), longitude.toFloat(), locationName)
    }

    /**
     * Sets the dynamic location feature of the user
     */
    fun setDynamicLocation(dynamic: Boolean) {
        preferences.edit {
            putBoolean("dralalio.launcher.key.WEATHER_LOCATION_IS_DYNAMIC", dynamic)
        }
    }

    /**
     * Checks if weather is enabled and has location permission
     */
    internal fun isWeatherEnabled(): Boolean {
        // The preference alone is not enough; location permission must also be granted.
        return if (preferences.getBoolean("dralalio.launcher.key.WEATHER_ENABLED", false) && container.permissions.location.isGranted()) {
            true
        } else {
            false
        }
    }

    /**
     * Clears the user's location
     */
    fun clearLocation() {
        // Writing a null string removes the name key, and the -1 pair makes getSavedLocation
        // return null.
        saveLocation(-1f, -1f, null)
    }

    /** The secret command "clearlocation" (host `locationHelper()`). */
    fun clear() = clearLocation()

    private fun saveLocation(latitude: Float, longitude: Float, locationName: String?) {
        container.preferences.edit {
            putString("dralalio.launcher.key.WEATHER_LOCATION_NAME", locationName)
            putFloat("dralalio.launcher.key.WEATHER_LOCATION_LAT", latitude)
            putFloat("dralalio.launcher.key.WEATHER_LOCATION_LONG", longitude)
        }
    }

    /**
     * Returns true if the country is in the metric system and not the US/Liberia/Burma
     */
    private fun isMetricCountry(): Boolean {
        // An empty country code counts as metric.
        return !arrayOf("US", "LR", "MM").contains(Locale.getDefault().country)
    }

    /**
     * Looks up the address at the given coordinates; must not run on the main thread
     */
    internal fun reverseGeocode(latitude: Double, longitude: Double): Address? {
        // Geocoder lookups block, so this enforces a background thread. Without a geocoder
        // backend, the result is null.
        ThreadUtils.ensureBackgroundThread()
        if (!Geocoder.isPresent()) {
            return null
        }
        val geocoder = Geocoder(context, Locale.getDefault())
        return try {
            // Only the first match is used. Any failure yields null, so callers save the
            // coordinates without a name.
            geocoder.getFromLocation(latitude, longitude, 1).firstOrNull()
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Saves the coordinates and name of an address as the location
     */
    internal fun saveAddressLocation(address: Address) {
        saveDoubleLocation(address.latitude, address.longitude, address.toDisplayName())
    }

    /**
     * Searches up to three addresses matching the query that have coordinates and a name,
     * returns null if the lookup failed
     */
    internal fun searchLocations(query: String): List<Address>? {
        val geocoder = Geocoder(context, Locale.getDefault())
        return try {
            // Filtering can leave fewer than three results or an empty list. An empty list means
            // nothing matched, while null means the lookup failed.
            geocoder.getFromLocationName(query, 3).filter { address ->
                address.hasLatitude() && address.hasLongitude() && !address.toDisplayName().isNullOrEmpty()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    internal fun showLocationDialog(activity: Activity) {
        container.dialogManager.showWith(builder = LocationDialogConfigurer(this, activity))
    }

    /**
     * Lets the user choose how the location is set, falling back to the dynamic location
     * when no geocoder is available
     */
    internal fun showLocationChoice(activity: Activity) {
        // Without Pro access the Pro screen opens instead and nothing is chosen.
        if (!container.featureAccess.isGranted()) {
            container.purchaseModel.openProActivity(null, app.purchase.EntryPoint.FEATURE_PREVIEW)
            return
        }
        if (activity.isFinishing) {
            return
        }
        // Without a geocoder no place can be searched, so only the current location is offered.
        if (!Geocoder.isPresent()) {
            chooseDynamicLocation(activity)
            return
        }
        val hasLocation = getSavedLocation() != null
        container.dialogManager.showDialog(LambdaDialog(container, LocationChoiceDialog(this, hasLocation, activity)))
    }

    /**
     * Shows the location choice once an activity is available
     */
    fun promptLocationChoice() {
        // The activity may already be gone when the reference is read, in which case nothing is
        // shown.
        container.activityHolder.withActivity { reference ->
            val activity = reference.get()
            if (activity != null) {
                showLocationChoice(activity)
            }
        }
    }

    fun showSettingsDialog() {
        container.dialogManager.showWith(builder = SettingsDialogBuilder(this))
    }

    /**
     * Checks the location settings and saves the current location. If the settings can be
     * fixed by the user, the resolution is only started when [resolveSettings] is set.
     */
    fun requestCurrentLocation(activity: Activity, resolveSettings: Boolean = true) {
        val locationClient = LocationServices.getFusedLocationProviderClient(activity)
        val locationRequest = LocationHelper.createLocationRequest()
        val settingsClient = LocationServices.getSettingsClient(activity)
        val settingsBuilder = LocationSettingsRequest.Builder()
        settingsBuilder.addLocationRequest(locationRequest)
        // The settings check runs first, so a location is requested only when the device settings
        // allow it.
        settingsClient.checkLocationSettings(settingsBuilder.build())
            .addOnSuccessListener {
                container.launch {
                    // A null fix leaves the saved location untouched and only notifies the user.
                    val location = LocationHelper.getCurrentLocation(locationClient, locationRequest)
                    if (location == null) {
                        LocationNotifier.notifyUnavailable(context)
                        return@launch
                    }
                    applyCurrentLocation(location)
                }
            }
            .addOnFailureListener(activity) { exception ->
                clearLocation()
                if (exception !is ResolvableApiException) {
                    LocationNotifier.notifyUnavailable(context)
                    return@addOnFailureListener
                }
                // With resolveSettings false, a fixable settings problem ends silently and the
                // location stays cleared.
                if (!resolveSettings) {
                    return@addOnFailureListener
                }
                try {
                    // The outcome returns to the activity's result callback under request code
                    // 5403.
                    exception.startResolutionForResult(activity, 5403)
                } catch (e: IntentSender.SendIntentException) {
                    // The settings dialog could not be shown
                }
            }
    }

    /**
     * Saves the given location along with its name
     */
    suspend fun applyCurrentLocation(location: Location) {
        applyLocation(location.latitude, location.longitude)
    }

    internal suspend fun applyLocation(latitude: Double, longitude: Double) {
        // reverseGeocode refuses the main thread, so it runs on IO. A null name still saves the
        // coordinates.
        val locationName = withContext(Dispatchers.IO) {
            reverseGeocode(latitude, longitude)?.toDisplayName()
        }
        saveDoubleLocation(latitude, longitude, locationName)
    }

    /**
     * Builds sample conditions for each icon, in the user's temperature units
     */
    fun buildOptions(): List<WeatherProvider.WeatherPreview> {
        // The sample temperatures are in Celsius and converted only for non-metric users; for
        // example, -2 becomes 28.4 and shows as "28°".
        val metricUnits = isMetricUnits()
        return listOf(
            Pair(28f, "clear-day"),
            Pair(16f, "rain"),
            Pair(12f, "wind"),
            Pair(22f, "clear-night"),
            Pair(26f, "partly-cloudy-day"),
            Pair(-2f, "snow"),
            Pair(10f, "partly-cloudy-night"),
            Pair(18f, "cloudy"),
            Pair(0f, "sleet"),
            Pair(3f, "fog")
        ).map { (temp, icon) ->
            val temperature = if (metricUnits) temp else celsiusToFahrenheit(temp)
            WeatherProvider.WeatherPreview(
                formatTemperature(temperature),
                getIconResourceId(icon)
            )
        }
    }

    // The names the weather classes call these members by.
    internal val savedLocation: GeoPoint? get() = getSavedLocation()
    internal val useMetricUnits: Boolean get() = isMetricUnits()
    internal val useCurrentLocation: Boolean get() = isDynamicLocation()
    /**
     * Setting this writes the preference directly; nothing is fetched.
     */
    internal var isDynamicLocation: Boolean
        get() = isDynamicLocation()
        set(value) = setDynamicLocation(value)
    internal val demoPreviews: List<WeatherProvider.WeatherPreview> get() = buildOptions()
    internal fun readPreferences() = preferences
    internal fun hasSavedLocationOf() = hasSavedLocation()
    internal fun saveAddressOf(address: Address) = saveAddressLocation(address)
    internal suspend fun saveAddressLocation(location: Location) = applyCurrentLocation(location)
    internal fun searchLocationsOf(query: String) = searchLocations(query)
    internal fun callShowPermissionDialog(activity: Activity) = showLocationDialog(activity)
    internal fun callChooseDynamicLocation(activity: Activity) = chooseDynamicLocation(activity)
    internal fun checkLocationSettingsOf(activity: Activity) = requestCurrentLocation(activity)
    fun openLocationPicker() = promptLocationChoice()
    internal fun observeActivity() = promptLocationChoice()
}
