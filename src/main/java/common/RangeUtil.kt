package common

object RangeUtil {

    /** [value], lowered to [maximum] when it is larger (HomeActivity keeps its bar heights within the inset limits). */
    fun coerce(value: Int, maximum: Int): Int = value.coerceAtMost(maximum)

    /** [value], lowered to [maximum] when it is larger (e.g. a drag fraction kept at most 1). */
    fun clamp(value: Float, maximum: Float): Float = value.coerceAtMost(maximum)

    /** The larger of [a] and [b] (a growing buffer's next capacity). */
    fun max(a: Int, b: Int): Int = maxOf(a, b)

    /** [value], raised to [minimum] when it is smaller. */
    fun coerceAtLeast(value: Int, minimum: Int): Int = value.coerceAtLeast(minimum)
}

/** This value kept within [min]..[max]; [min] wins when the range is empty. */
fun Int.clamp(min: Int, max: Int): Int = if (this > max) max.coerceAtLeast(min) else this.coerceAtLeast(min)
