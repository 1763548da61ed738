/*
 * Sends an authorized weather request for the location held in the AtomicReference and parses the
 * response body. With no auth token, it returns null before any request is built. The body is
 * written to the cache file only when it parses.
 */
package dralalio.launcher.weather

import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import lib.HttpRequest

/**
 * Requests the weather for the given location; yields null when there is no auth token.
 */
internal class FetchWeatherCoroutine(
    private val provider: WeatherProvider,
    private val location: AtomicReference<GeoPoint?>
) : suspend (CoroutineScope) -> WeatherData? {
    override suspend fun invoke(scope: CoroutineScope): WeatherData? {
        val token = provider.launcher.network.authToken ?: return null
        val builder = HttpRequest.Builder()
        // Both coordinate reads call get()!!, so the reference must hold a location here or a
        // NullPointerException is thrown.
        builder.url("${provider.serverUrl}/api/weather?lat=${location.get()!!.latitude}&long=${location.get()!!.longitude}&lang=en")
        builder.addHeader("Authorization", "Bearer $token")
        val request = builder.build()
        return provider.launcher.network.execute(request) { body ->
            val weather = provider.parseCachedWeatherFor(body, System.currentTimeMillis())
            // A body that fails to parse is never written to the cache file.
            if (weather != null) {
                provider.writeCacheFileFor(body)
            }
            weather
        }
    }
}
