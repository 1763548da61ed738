/*
 * Holds a weather snapshot (one current point plus hourly and daily collections) and answers what
 * the weather is at a given time. It merges the current and hourly points into one time-sorted
 * list and finds the two points around the requested time. Between those points it blends
 * temperature and precipitation probability, and picks the icon of whichever point is nearer. The
 * result is turned into a formatted temperature and icon resource id. setCreatedTimestamp or
 * initialize records the creation time and, for non-metric use, converts stored temperatures to
 * Fahrenheit in place.
 */
package dralalio.launcher.weather

import dralalio.launcher.util.IconPack
import dralalio.launcher.weather.WeatherProvider.WeatherPreview as CurrentConditions
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * When currentAndHourlyWeather is not supplied, it is built from the same point objects as current
 * and hourly, so later in-place temperature changes show up in lookups too.
 */
@Serializable
class WeatherData internal constructor(
    @SerialName("currently")
    private val current: HourlyWeatherDataPoint,

    val hourly: WeatherDataPointCollection<HourlyWeatherDataPoint> = WeatherDataPointCollection(null, null, emptyList()),

    val daily: WeatherDataPointCollection<DailyWeatherDataPoint> = WeatherDataPointCollection(null, null, emptyList()),

    // JVM-transient only, still written by kotlinx.serialization
    @Transient
    var createdTimestamp: Long = 0L,

    private val currentAndHourlyWeather: ArrayList<HourlyWeatherDataPoint> = ArrayList<HourlyWeatherDataPoint>(hourly.points()
        .size + 1).apply {
        add(current)
        addAll(hourly.points())

        /**
         * The scan in getHourlyWeatherAt depends on ascending timestamps; one element needs no
         * sorting.
         */
        if (size > 1) {
            sortWith(compareBy { it.timestamp })
        }
    }
) {

    // Returns null when the data is too old or has no point near the requested time, otherwise the
    // point or the blend of the two points around it.
    fun getHourlyWeatherAt(timestamp: Long): HourlyWeatherDataPoint? {
        // the data has been cached for too long? then don't use it
        if (timestamp > current.timestamp + 12 * 60 * 60 * 1000
            || currentAndHourlyWeather.isEmpty()
        ) {
            // More than 12 hours past the current point counts as stale.
            return null
        } else if (timestamp > currentAndHourlyWeather.last().timestamp + 1 * 60 * 60 * 1000) {
            // The data ends more than an hour before the request, so there is nothing close enough
            // to return.
            return null
        }

        // the last data point is at most one hour older than the requested time

        var before: HourlyWeatherDataPoint? = null
        // The first point later than the request closes the bracket; before stays null if the
        // request precedes every point, which makes interpolate return that first point unchanged.
        for (hourly in currentAndHourlyWeather) {
            if (timestamp < hourly.timestamp) {
                return interpolate(before, hourly, timestamp)
            }

            before = hourly
        }

        // The request is at or after the last point but within the hour allowed above, so the last
        // point is returned as is.
        return interpolate(null, currentAndHourlyWeather.last(), timestamp)
    }

    fun getCurrentConditionsAt(timestamp: Long): CurrentConditions? {
        val hourly = getHourlyWeatherAt(timestamp)

        if (hourly != null) {
            return toCurrentConditions(hourly)
        }

        return null
    }

    private fun toCurrentConditions(hourly: HourlyWeatherDataPoint): CurrentConditions {
        val temperature = WeatherFormatter.formatTemperature(hourly.temperature)
        val icon = hourly.icon

        // A point without an icon yields a null resource id instead of a lookup.
        val integer: Int? = when (icon) {
            null -> null
            else -> WeatherFormatter.getIconResourceId(icon)
        }

        return CurrentConditions(temperature, integer)
    }

    private fun interpolate(
        before: HourlyWeatherDataPoint?,
        to: HourlyWeatherDataPoint,
        now: Long
    ): HourlyWeatherDataPoint {
        return when {
            before == null -> to
            before.timestamp == to.timestamp -> to
            else -> {
                // Both checks hold for brackets found by the scan; they only fail for unsorted
                // input or a caller passing a time outside the pair.
                require(before.timestamp < to.timestamp) { "${before.timestamp} > ${to.timestamp}" }
                require(!(before.timestamp > now || to.timestamp < now)) { "now ($now) not in between ${before.timestamp} and ${to.timestamp}" }

                val interpolationProgress =
                    IconPack.interpolate(before.timestamp, to.timestamp, now)

                // Example: temperatures 10 and 20 with a progress of 0.5 give 15, and the icon
                // comes from the later point because 0.5 is not below 0.5.
                val interpolatedTemperature = before.temperature + (to.temperature - before.temperature) * interpolationProgress
                val interpolatedIcon = if (interpolationProgress < 0.5f) {
                    before.icon
                } else {
                    to.icon
                }

                val interpolatedPrecip = before.precipProbability + (to.precipProbability - before.precipProbability) * interpolationProgress

                HourlyWeatherDataPoint(
                    now / 1000,
                    interpolatedIcon,
                    interpolatedTemperature,
                    interpolatedPrecip
                )
            }
        }
    }

    // Converts in place with no guard, so every call converts the already converted values again;
    // call it at most once per instance.
    private fun translateIcons() {
        // convert the temperatures of the current, hourly and daily data
        current.temperature = WeatherFormatter.celsiusToFahrenheit(current.temperature)

        for (hourly in hourly.points()) {
            hourly.temperature = WeatherFormatter.celsiusToFahrenheit(hourly.temperature)
        }

        for (daily in daily.points()) {
            daily.temperatureHigh = WeatherFormatter.celsiusToFahrenheit(daily.temperatureHigh)
            daily.temperatureLow = WeatherFormatter.celsiusToFahrenheit(daily.temperatureLow)
        }
    }

    // A false flag triggers the Fahrenheit conversion before the timestamp is stored.
    fun setCreatedTimestamp(isCurrentWeather: Boolean, timestamp: Long) {
        if (!isCurrentWeather) {
            translateIcons()
        }

        this.createdTimestamp = timestamp
    }

    // Same result as getCurrentConditionsAt.
    fun toCurrentConditionsAt(timestamp: Long): CurrentConditions? = getCurrentConditionsAt(timestamp)

    /** Sets the creation time; with imperial units ([useMetricUnits] false) the temperatures become °F. */
    fun initialize(useMetricUnits: Boolean, timestamp: Long) = setCreatedTimestamp(useMetricUnits, timestamp)
}
