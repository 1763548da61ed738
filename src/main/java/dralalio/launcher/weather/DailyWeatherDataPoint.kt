/*
 * Holds a serializable forecast entry; timestamp defaults to time times 1000, so time 1700 yields
 * 1700000 unless it is given explicitly.
 */
package dralalio.launcher.weather

import kotlinx.serialization.Serializable

@Serializable
class DailyWeatherDataPoint(
    private val time: Long,
    private val summary: String? = null,
    val icon: String? = null,
    private val precipProbability: Float,
    var temperatureHigh: Float,
    var temperatureLow: Float,
    val timestamp: Long = time * 1000
) {

    companion object
}
