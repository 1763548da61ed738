/*
 * Lists the three billing periods: monthly, yearly and lifetime.
 */
package app.purchase

enum class BillingPeriod {
  MONTHLY,
  YEARLY,
  LIFETIME,
}
