package dralalio.launcher.weather

import android.location.Address
import android.location.Geocoder
import android.net.ConnectivityManager
import android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET
import android.provider.Settings
import android.util.Base64
import app.purchase.PurchaseItem
import dralalio.launcher.TestLauncher
import dralalio.launcher.backend.WeatherServer
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.purchase.offMain
import dralalio.launcher.ui.HomeUi
import java.io.File
import java.util.Locale
import kotlin.math.roundToInt
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowNetworkCapabilities

/** The platform geocoder's backend: the test's [places] (Robolectric's own answers names only to listeners). */
@Implements(Geocoder::class)
class TestGeocoder {
    @Implementation
    fun getFromLocation(lat: Double, long: Double, max: Int) = places.sortedBy { Math.hypot(it.latitude - lat, it.longitude - long) }.take(max)

    @Implementation
    fun getFromLocationName(name: String, max: Int, a: Double, b: Double, c: Double, d: Double) =
        places.filter { it.locality.startsWith(name, ignoreCase = true) }.take(max)

    companion object {
        val places = ArrayList<Address>()

        @JvmStatic
        @Implementation
        fun isPresent() = true

        fun place(city: String, line: String, lat: Double, long: Double) = places.add(Address(Locale.ROOT).apply {
            locality = city; setAddressLine(0, line); latitude = lat; longitude = long
        })
    }
}

object WeatherTesting {
    /** Stores [point] as the weather place and turns the weather on; the launcher, online, asks [server]. */
    fun useServer(host: LauncherHost, server: WeatherServer, point: GeoPoint, metric: Boolean = true) {
        online()
        host.preferences.edit().putString(WeatherProvider.KEY_SERVER_URL, server.baseUrl())
            .putBoolean("dralalio.launcher.key.WEATHER_ENABLED", true).putBoolean("dralalio.launcher.key.USE_METRIC_UNITS", metric)
            .putFloat("dralalio.launcher.key.WEATHER_LOCATION_LAT", point.latitude)
            .putFloat("dralalio.launcher.key.WEATHER_LOCATION_LONG", point.longitude).commit()
    }

    /**
     * The test's own confirmed Pro purchase: a Purchase row holding the purchase server's sign-in token for this
     * device (the stand-in server refuses every purchase), which the purchase model takes up.
     */
    fun confirmPurchase(host: LauncherHost) {
        fun part(json: String) = Base64.encodeToString(json.toByteArray(), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        val device = Settings.Secure.getString(TestLauncher.app.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        val token = part("""{"alg":"none"}""") + "." + part("""{"sub":"$device","exp":${System.currentTimeMillis() / 1000 + 86400}}""") + ".x"
        offMain { host.database.billingStore().insertAll(listOf(PurchaseItem("t-pro", "1.sub.pro.yearly", 1L, "GPA.1", token, 0))) }
        host.purchaseModel.loadPurchases()
        check(HomeUi.advanceUntil { host.purchaseModel.pendingPurchase.isActive() })
    }

    fun online() {
        val connectivity = TestLauncher.app.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NET_CAPABILITY_INTERNET) })
    }

    /** The at-a-glance weather is Pro, which nothing passes here: tests begin behind it, with the provider it creates. */
    fun behindTheProCheck(host: LauncherHost) = WeatherProvider(host.atAGlanceManager, host).also {
        host.atAGlanceManager.javaClass.getDeclaredField("weatherMonitor").apply { isAccessible = true }.set(host.atAGlanceManager, it)
    }

    fun cached() = JSONObject(File(TestLauncher.app.cacheDir, "weather").readText())

    fun points(reply: JSONObject, key: String) = reply.getJSONObject(key).getJSONArray("data").let { a -> List(a.length()) { a.getJSONObject(it) } }

    fun degrees(celsius: Double) = celsius.toFloat().roundToInt().toString() + "°"

    /** What the at-a-glance line shows now from the cached reply: the temperature between the hours, the nearer icon. */
    fun expectedPreview(metric: Boolean): WeatherProvider.WeatherPreview {
        val now = System.currentTimeMillis() / 1000.0
        val points = (points(cached(), "hourly") + cached().getJSONObject("currently")).sortedBy { it.getLong("time") }
        val (a, b) = points.last { it.getLong("time") <= now } to points.first { it.getLong("time") > now }
        val progress = (now - a.getLong("time")) / (b.getLong("time") - a.getLong("time"))
        val celsius = a.getDouble("temperature") + (b.getDouble("temperature") - a.getDouble("temperature")) * progress
        val icon = (if (progress < 0.5) a else b).getString("icon")
        return WeatherProvider.WeatherPreview(degrees(if (metric) celsius else celsius * 1.8 + 32), WeatherManager.getIconResourceId(icon))
    }
}
