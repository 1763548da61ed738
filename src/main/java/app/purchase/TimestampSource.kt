/*
 * Declares one abstract source of a Long timestamp for subclasses to supply.
 */
package app.purchase

abstract class TimestampSource {
    abstract fun getTimestamp(): Long
}
