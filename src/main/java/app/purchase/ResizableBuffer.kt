package app.purchase

/** A growing buffer of primitives ([IntArrayBuffer], [DoubleArrayList]) that hands its values out as array [A]. */
abstract class ResizableBuffer<A> {
    /** Grows the backing array to hold at least [requiredCapacity] values. */
    abstract fun ensureCapacity(requiredCapacity: Int)

    abstract fun size(): Int

    /** The values added so far, in a new array of [size] values. */
    abstract fun toArray(): A

    /** Makes room for one more value. */
    fun reserve() = ensureCapacity(size() + 1)

    fun growIfNeeded() = reserve()
}
