/*
 * Serializable wrapper around a typed list of data points, with an optional private summary and
 * icon.
 */
package dralalio.launcher.weather

import kotlinx.serialization.Serializable

@Serializable
data class WeatherDataPointCollection<out T>(
    private val summary: String? = null,
    private val icon: String? = null,
    val data: List<@UnsafeVariance T>,
) {
    fun points(): List<T> = data
}
