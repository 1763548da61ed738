package app.purchase

object MathUtils {

    /** [value] limited to [min]..[max]. */
    fun clamp(value: Float, min: Float, max: Float): Float = value.coerceIn(min, max)

    /** [value] limited to the range 0..[max]. */
    fun clampTo(value: Int, max: Int): Int = value.coerceIn(0, max)

    /** The value [fraction] of the way from [start] to [stop] (linear interpolation). */
    fun lerp(start: Float, stop: Float, fraction: Float): Float = start + (stop - start) * fraction
}
