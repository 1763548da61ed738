/*
 * A module-internal class with no members or behavior of its own.
 */
package app.purchase

internal class PlaceholderMarker
