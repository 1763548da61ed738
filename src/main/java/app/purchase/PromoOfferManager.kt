/*
 * Picks at most one promotional offer when the purchase state is free. It checks a fixed release
 * window first, then a special offer set by remote config, then a welcome offer tied to the first
 * start time. Each finder returns null when its offer does not apply, and the first non-null
 * result wins. The chosen offer is returned only if one of its non-null SKUs differs from what
 * billing currently lists. Remote config supplies most windows and SKUs, while
 * launcher.preferences holds the first start time and a flag that ends the welcome offer for good.
 */
package app.purchase

import androidx.core.content.edit
import dralalio.launcher.R
import dralalio.launcher.core.Launcher

class PromoOfferManager(private val launcher: Launcher, private val billing: PurchaseModel) {

    private val context = launcher.context
    private val prefs = launcher.remoteConfig

    /**
     * Requires now to fall inside the configured period, at least one SKU, a special_offer_type of
     * 0 (a missing value counts as 0) and a known trial length. The longest trial parsed among the
     * SKUs picks the summary text. For example, parsed trials of 14 and 30 days give 30 and the
     * one-month string, while a lone 45 returns null.
     */
    private fun findSpecialOffer(now: Long): PromoOffer? {
        val period = getOfferPeriod(now)
        if (!period.contains(now)) {
            return null
        }

        val subMonthly = prefs.getString("special_offer_sku_sub_monthly")
        val subYearly = prefs.getString("special_offer_sku_sub_yearly")
        val iapLifetime = prefs.getString("special_offer_iap_lifetime")

        if (subMonthly == null && subYearly == null && iapLifetime == null) {
            return null
        }

        val freeTrialType = prefs.getLong("special_offer_type") ?: 0L
        val freeTrialDays = listOf(subMonthly, subYearly, iapLifetime)
                .mapNotNull { billing.parseFreeTrialDays(it) }
                .maxOrNull()

        if (freeTrialType != 0L || freeTrialDays == null) {
            return null
        }
        val summary = when (freeTrialDays) {
            14   -> R.string.promo_label_freetrial14
            30   -> R.string.promo_dialog_freetrialmonths1
            60   -> R.string.promo_dialog_freetrialmonths2
            61   -> R.string.promo_dialog_freetrialmonths2
            else -> return null // No (known) special offer found
        }

        return PromoOffer(
                context = context,
                displayPeriod = period,
                skus = SkuSet(subMonthly, subYearly, iapLifetime),
                summary = context.resolve(R.string.promo_dialog_special, R.string.promo_dialog_content2, summary),
                proOnly = true,
        )
    }

    /**
     * Offered only while the remote flag is true, with a missing value counting as off, and while
     * now lies between the two fixed constants.
     */
    private fun findReleaseOffer(now: Long): PromoOffer? {
        val isReleaseOfferEnabled = prefs.getBoolean("release_offer_enabled") == true
        if (!isReleaseOfferEnabled) {
            return null
        }

        val displayPeriod = TimeRange(RELEASE_OFFER_START, RELEASE_OFFER_END)
        if (!displayPeriod.contains(now)) {
            return null
        }

        return PromoOffer(
            context = context,
            displayPeriod = displayPeriod,
            skus = SkuSet(null, "3.sub.pro.yearly", "1.iap.pro.lifetime"),
            labelResId = R.string.promo_label_discount,
            proOnly = false,
        )
    }

    /**
     * Outside test mode the window starts at the stored first start time and lasts
     * welcome_offer_time_span milliseconds, or MAX_WELCOME_OFFER if that value is unset. For
     * example, a start of 1,000 with no remote value gives 1,000 to 86,401,000. Once now falls
     * outside the window, WELCOME_OFFER_OVER is saved, so every later call stops at the first
     * check. Test mode skips all checks and opens a window that starts now.
     */
    private fun findWelcomeOffer(now: Long): PromoOffer? {
        val displayPeriod: TimeRange
        if (!DebugFlags.flags.isTestMode) {
            // 1. Welcome offer disabled
            val isOver = launcher.preferences.getBoolean("dralalio.launcher.key.WELCOME_OFFER_OVER", false)
            if (isOver) {
                return null
            }
            val isEnabled = prefs.getBoolean("welcome_offer_enabled") == true
            if (!isEnabled) {
                return null
            }

            // 2. Exceeded time limit
            val start = launcher.preferences.getLong("dralalio.launcher.key.FIRST_START_TIME", 0L)
            val duration = (prefs.getLong("welcome_offer_time_span") ?: MAX_WELCOME_OFFER)
            displayPeriod = TimeRange(start, start + duration)
            if (!displayPeriod.contains(now)) {
                launcher.preferences.edit {
                    putBoolean("dralalio.launcher.key.WELCOME_OFFER_OVER", true)
                }
                return null
            }

            val subscriptionActive = billing.pendingPurchase.subscriptionActive
            if (!subscriptionActive) {
                return null
            }
        } else {
            displayPeriod = TimeRange(now, now + MAX_WELCOME_OFFER)
        }

        // If remote config has no yearly SKU, a fixed id is used instead.
        val sub = prefs.getString("welcome_offer_sku_sub_yearly") ?: "4.sub.pro.yearly"
        return PromoOffer(
                context = context,
                displayPeriod = displayPeriod,
                skus = SkuSet(null, sub, null),
                labelResId = R.string.promo_label_specialoffer,
                proOnly = true,
        )
    }

    /**
     * Outside preview mode, start and end come from remote config, and each falls back to 0 when
     * missing.
     */
    private fun getOfferPeriod(now: Long): TimeRange {
        // Offer periods are usually not fixed, they can change due to remote config values
        return when {
            DebugFlags.flags.isPreviewMode -> {
                // 5 seconds in preview mode
                TimeRange(now, now + 1000 * 5)
            }
            else -> {
                val start = prefs.getLong("special_offer_start_date") ?: 0L
                val end = prefs.getLong("special_offer_end_date") ?: 0L

                TimeRange(start, end)
            }
        }
    }

    fun getActiveOffer(): PromoOffer? {
        val purchaseState = billing.pendingPurchase
        // Don't show any promotion products to users who already bought
        if (!purchaseState.free) {
            return null
        }

        val now = System.currentTimeMillis()

        // Search for relevant offers in descending order of priority
        val offer = findReleaseOffer(now)
            ?: findSpecialOffer(now)
            ?: findWelcomeOffer(now)

        if (offer != null) {
            if (offer.proOnly && !purchaseState.subscriptionActive) {
                return null
            }

            val oldSkus = billing.getSkuList()
            val newSkus = offer.skus

            // Counts as changed only when a SKU that the offer sets differs from the current one.
            // For example, SkuSet(null, "3.sub.pro.yearly", "1.iap.pro.lifetime") against a list
            // that already holds both ids leads to null.
            val changed = (newSkus.monthly != null && newSkus.monthly != oldSkus.monthly) ||
                    (newSkus.yearly != null && newSkus.yearly != oldSkus.yearly) ||
                    (newSkus.lifetime != null && newSkus.lifetime != oldSkus.lifetime)

            if (changed) {
                return offer
            }
        }

        return null
    }

    /**
     * MAX_WELCOME_OFFER, 86,400,000 ms, is both the fallback welcome window and the test-mode
     * window.
     */
    companion object {
        // Feb 2nd, 2021 02:00 CET
        private const val RELEASE_OFFER_START = 1612227600000L
        // Feb 15th, 2021 00:00 CET
        private const val RELEASE_OFFER_END = 1613343600000L
        // 24 hours
        private const val MAX_WELCOME_OFFER = 1000 * 60 * 60 * 24L
    }
}
