/*
 * An open, internal subclass of Fallback with no members of its own.
 */
package app.purchase

internal open class FallbackBase : Fallback()
