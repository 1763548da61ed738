/*
 * Refreshes one location's weather on a WeatherProvider. It retries provider.calculateNewWeather
 * with backoff, with RetryErrorFilter deciding which errors may retry. It then writes the
 * provider's expiry and weather fields.
 */
package dralalio.launcher.weather

import dralalio.launcher.util.LauncherUtil
import kotlinx.coroutines.CoroutineScope

internal class ConnectToServerCoroutine(
    private val provider: WeatherProvider,
    private val location: GeoPoint
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Delays start at 2000 ms and are capped at 600000 ms, over at most 10 attempts.
        val newWeather = LauncherUtil.retryExponentialBackoff(
            initialDelay = 2000L,
            maxDelay = 600000L,
            maxAttempts = 10,
            shouldRetry = RetryErrorFilter
        ) { attempt ->
            provider.calculateNewWeather(location)
        }

        // Every provider field is written only after this check.
        LauncherUtil.checkThread()

        val time = System.currentTimeMillis()
        // next refresh in 2 hours
        provider.cacheExpiryTime = time + 7200000
        // The expiry is set whether or not new data arrived.
        if (newWeather != null) {
            provider.weatherData = newWeather
            return
        }

        // no new data: drop the old weather once it is older than 12 hours
        val oldWeather = provider.weatherData
        // For example, data created at 0 is cleared once the time passes 43200000.
        if (oldWeather != null && time > oldWeather.createdTimestamp + 43200000) {
            provider.weatherData = null
        }
    }
}
