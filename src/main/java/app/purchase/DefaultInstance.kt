/*
 * Declares an empty singleton object with no state or members of its own.
 */
package app.purchase

object DefaultInstance
