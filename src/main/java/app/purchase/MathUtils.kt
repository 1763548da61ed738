package app.purchase

object MathUtils {

    /** [value] limited to the range 0..[max]. */
    fun clampTo(value: Int, max: Int): Int = value.coerceIn(0, max)
}
