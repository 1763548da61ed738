/*
 * Contract for items that report a clock type and a position.
 */
package app.purchase

interface ClockSource {
  val clockType: ClockType

  val position: Int
}
