package dralalio.launcher.weather

import kotlinx.serialization.Serializable

/**
 * Модель данных о почасовом прогнозе
 */
@Serializable
class HourlyWeatherDataPoint(
    private val time: Long,
    val icon: String? = null,
    var temperature: Float,
    val precipProbability: Float,
    val timestamp: Long = time * 1000,
)
