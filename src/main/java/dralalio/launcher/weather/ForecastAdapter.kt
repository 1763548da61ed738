package dralalio.launcher.weather

/** The hourly forecast row of the calendar sheet (CalendarAdapter) is the weather's hourly adapter. */
typealias ForecastAdapter = HostContext
