package app.purchase

/** Base of [DefaultBillingView]; the first commit gives it no members, nor does any caller use one. */
internal open class BillingViewBase
