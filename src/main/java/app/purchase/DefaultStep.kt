/*
 * Declares an open internal step adding nothing to BaseStep, for subclassing.
 */
package app.purchase

internal open class DefaultStep : BaseStep()
