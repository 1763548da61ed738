package app.purchase

/** Helpers on float arrays (the tilt controller's rotation matrices). */
object ArrayUtils {
    /** Sets every element of [array] to [value]. */
    fun fill(array: FloatArray, value: Float) = array.fill(value)

    /** Copies [source] into [target] (3x3 matrices, or any of the same size). */
    fun copyMatrix(source: FloatArray, target: FloatArray) {
        System.arraycopy(source, 0, target, 0, minOf(source.size, target.size))
    }
}
