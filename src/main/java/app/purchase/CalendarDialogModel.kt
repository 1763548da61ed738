/*
 * Builds the data for a dialog that shows a weather forecast and calendar events. The weather
 * lists are filled synchronously from the provider during construction. Calendar events are
 * fetched in a coroutine on the IO dispatcher, and the caller's block runs only after they arrive.
 * Getters expose the cached lists to CalendarPermissionDialog, the presenter this model creates.
 */
package app.purchase

import dralalio.launcher.core.LauncherScope
import dralalio.launcher.dialog.DialogHost
import dralalio.launcher.dialog.DialogPresenter
import dralalio.launcher.dialog.PermissionDialogModel2
import dralalio.launcher.weather.DailyWeatherDataPoint
import dralalio.launcher.weather.HourlyWeatherDataPoint
import dralalio.launcher.weather.WeatherData
import dralalio.launcher.weather.WeatherProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Calendar

class CalendarDialogModel(
    private val coroutineScope: LauncherScope,
    private val model: CalendarManager,
    val weatherProvider: WeatherProvider?,
    private val calendarEnabled: Boolean,
    block: (CalendarDialogModel) -> Unit,
) : PermissionDialogModel2() {
    var hourlyPoints: List<HourlyWeatherDataPoint> = emptyList()
    var dailyPoints: List<DailyWeatherDataPoint> = emptyList()
    var calendarEvents = emptyList<CalendarEvent>()

    init {
        // Weather is filled before the coroutine starts, so those lists are ready when block runs,
        // while calendarEvents stays empty until refreshCalendarEvents finishes.
        refreshWeather()

        coroutineScope.launch {
            refreshCalendarEvents()
            block(this@CalendarDialogModel)
        }
    }

    fun hourlyPoints(): List<HourlyWeatherDataPoint> {
        return hourlyPoints
    }

    private fun loadHourlyPoints(
        data: WeatherData, now: Long
    ): List<HourlyWeatherDataPoint> {
        // With no hourly point for now the result is empty; otherwise it holds that point plus up
        // to 12 strictly later points, so 40 later points still yield 13 entries.
        val point = data.getHourlyWeatherAt(now) ?: return emptyList()
        val points = data.hourly.data
            .filter { it.timestamp > point.timestamp }
        return ListUtils.prepend(points.take(12), point)
    }

    private fun refreshWeather() {
        val data = weatherProvider?.weatherData
        // A missing provider or missing data clears both lists rather than keeping older values.
        if (data == null) {
            hourlyPoints = emptyList()
            dailyPoints = emptyList()
            return
        }

        val now = System.currentTimeMillis()
        hourlyPoints = loadHourlyPoints(data, now)
        dailyPoints = loadDailyPoints(data, now)
    }

    fun dailyPoints(): List<DailyWeatherDataPoint> {
        return dailyPoints
    }

    private fun loadDailyPoints(
        data: WeatherData, now: Long
    ): List<DailyWeatherDataPoint> {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = now
        clearTime(calendar)

        // start is the time left after clearTime and end is 24 hours later; daily points before
        // start are dropped, and at most three remain.
        val start = calendar.timeInMillis
        calendar.add(Calendar.HOUR_OF_DAY, 24)
        val end = calendar.timeInMillis

        val points = data.daily.data
            .filter { it.timestamp >= start }
            .take(3)

        val first = points.firstOrNull()

        // Only shown when the first point falls within today
        if (first != null && first.timestamp < end) {
            return points
        }

        return emptyList()
    }

    fun isCalendarEnabled(): Boolean {
        return calendarEnabled
    }

    fun calendarEvents(): List<CalendarEvent> {
        return calendarEvents
    }

    suspend fun refreshCalendarEvents() {
        // With the calendar disabled nothing is queried and the list becomes empty.
        calendarEvents = if (!calendarEnabled) emptyList() else {
            // A pro purchase state widens the window from 3 to 30 days, and the query runs on the
            // IO dispatcher.
            val days = if (coroutineScope.purchaseModel.getPurchaseState().isPro()) 30 else 3
            withContext(Dispatchers.IO) {
                model.getEventsForDays(days)
            }
        }
    }

    override fun createPresenter(host: DialogHost): DialogPresenter<out PermissionDialogModel2> {
        return CalendarPermissionDialog(host, this)
    }

    companion object
}
