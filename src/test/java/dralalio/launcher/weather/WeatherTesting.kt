package dralalio.launcher.weather

import android.location.Address
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.location.Geocoder
import app.purchase.AtAGlanceManager
import dralalio.launcher.TestLauncher
import dralalio.launcher.backend.WeatherServer
import dralalio.launcher.core.LauncherHost
import java.io.File
import java.util.Locale
import kotlin.math.roundToInt
import org.json.JSONObject
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * The platform geocoder's backend in the tests (Robolectric's own shadow answers name lookups only through listeners):
 * the test's [places], found by name and by the nearest point.
 */
@Implements(Geocoder::class)
class TestGeocoder {
    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
        places.sortedBy { Math.hypot(it.latitude - latitude, it.longitude - longitude) }.take(maxResults)

    @Implementation
    fun getFromLocationName(name: String, maxResults: Int, a: Double, b: Double, c: Double, d: Double): List<Address> =
        places.filter { it.locality.startsWith(name, ignoreCase = true) }.take(maxResults)

    companion object {
        val places = ArrayList<Address>()

        @JvmStatic
        @Implementation
        fun isPresent() = true

        fun place(city: String, line: String, latitude: Double, longitude: Double) = Address(Locale.ROOT).apply {
            locality = city
            setAddressLine(0, line)
            this.latitude = latitude
            this.longitude = longitude
        }.also { places += it }
    }
}

object WeatherTesting {
    /** Stores [point] as the weather place and points the launcher at [server], signed in, on a network. */
    fun useServer(host: LauncherHost, server: WeatherServer, point: GeoPoint?, metric: Boolean = true) {
        online()
        host.preferences.edit().putString(WeatherProvider.KEY_SERVER_URL, server.baseUrl())
            .putString(ServerConnection.KEY_AUTH_TOKEN, "signed-in").putBoolean("dralalio.launcher.key.USE_METRIC_UNITS", metric)
            .putFloat("dralalio.launcher.key.WEATHER_LOCATION_LAT", point?.latitude ?: -1f)
            .putFloat("dralalio.launcher.key.WEATHER_LOCATION_LONG", point?.longitude ?: -1f).commit()
    }

    /** The device has a network with internet access. */
    fun online() {
        val connectivity = TestLauncher.app.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
    }

    /**
     * The at-a-glance weather is Pro and nothing passes that check here: the test begins behind it, with the provider
     * that [AtAGlanceManager.updateMonitors] creates for a Pro user.
     */
    fun behindTheProCheck(host: LauncherHost): WeatherProvider = WeatherProvider(host.atAGlanceManager, host).also {
        AtAGlanceManager::class.java.getDeclaredField("weatherMonitor").apply { isAccessible = true }.set(host.atAGlanceManager, it)
    }

    /** The cached server reply. */
    fun cached(): JSONObject = JSONObject(File(TestLauncher.app.cacheDir, "weather").readText())

    /** What the at-a-glance line shows at [now] from [reply]: the temperature between the hourly points, the nearer icon. */
    fun expectedPreview(reply: JSONObject, now: Long, metric: Boolean): WeatherProvider.WeatherPreview {
        val hourly = reply.getJSONObject("hourly").getJSONArray("data")
        val points = ((0 until hourly.length()).map { hourly.getJSONObject(it) } + reply.getJSONObject("currently"))
            .sortedBy { it.getLong("time") }
        val after = points.first { it.getLong("time") * 1000 > now }
        val before = points.last { it.getLong("time") * 1000 <= now }
        val progress = (now - before.getLong("time") * 1000f) / ((after.getLong("time") - before.getLong("time")) * 1000f)
        val celsius = before.getDouble("temperature") + (after.getDouble("temperature") - before.getDouble("temperature")) * progress
        val shown = if (metric) celsius else celsius * 1.8 + 32
        val icon = (if (progress < 0.5f) before else after).getString("icon")
        return WeatherProvider.WeatherPreview(shown.toFloat().roundToInt().toString() + "°", WeatherManager.getIconResourceId(icon))
    }
}
