package dralalio.launcher.util

/** Interpolation helper of the weather forecast. */
object IconPack {
    /** Where [now] lies between [start] and [end]: 0 at start, 1 at end. */
    fun interpolate(start: Long, end: Long, now: Long): Float = (now - start).toFloat() / (end - start).toFloat()
}
