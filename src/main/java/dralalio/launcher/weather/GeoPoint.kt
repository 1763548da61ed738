package dralalio.launcher.weather

/** A place on earth in degrees, as the weather location is stored (floats in the preferences). */
data class GeoPoint(val latitude: Float, val longitude: Float)
