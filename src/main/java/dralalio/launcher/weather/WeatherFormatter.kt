package dralalio.launcher.weather

/** The weather display helpers (temperature, precipitation, icons) are the companion of [WeatherManager]. */
typealias WeatherFormatter = WeatherManager.Companion
