/*
 * An open BillingViewBase subclass that adds no members of its own.
 */
package app.purchase

internal open class DefaultBillingView : BillingViewBase()
