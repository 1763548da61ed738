package app.purchase

import java.util.concurrent.atomic.AtomicLong

/** Stable ids for the rows of the item action lists, unique in the process. */
object ItemIdDefaults {
    private val next = AtomicLong(1)

    fun get(): Long = next.getAndIncrement()
}
