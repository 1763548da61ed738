/*
 * Fills the purchase sheet's price section once the sheet is ready. onSheetReady sets up the help
 * link, the restore button, the divider, the banner title and an optional price-change notice. It
 * then builds one text each for the monthly, yearly and lifetime plans through buildPriceText and
 * hands all three to the subclass's bindPrices. Regular prices come from state.skuSet, and the
 * adjusted prices in state.selectedSkus may be null. Where an adjusted SKU exists it is the one
 * shown, and the regular SKU serves as the baseline it is compared against. Subclasses attach
 * plans to the two buttons with bindButtons, and PriceClicks turns a click into state.buy.
 */
package app.purchase

import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.core.view.isVisible
import dralalio.launcher.R
import dralalio.launcher.util.IntentUtils
import dralalio.launcher.util.SwitchCaseException
import com.android.billingclient.api.SkuDetails
import kotlin.math.floor

internal abstract class ProductPriceView(
    screen: ScreenContext,
) : PurchaseSheet(screen, R.layout.purchase_product_prices) {
    abstract fun bindPrices(
        monthly: CharSequence,
        yearly: CharSequence,
        lifetime: CharSequence)

    protected abstract fun isPremium(): Boolean
    /**
     * When true and no adjusted lifetime SKU exists, the lifetime text uses the yearly SKU as its
     * baseline in place of the regular lifetime SKU.
     */
    protected open val hintVisible: Boolean = false

    protected val titleView2: TextView = sheetView.findViewById(R.id.purchase_sheet_title2)
    override val footerView: TextView get() = priceView
    private val helpLinkView: TextView = sheetView.findViewById(R.id.button_help_link)
    private val restoreView: TextView = sheetView.findViewById(R.id.button_restore)
    private val divider: TextView = sheetView.findViewById(R.id.purchase_dialog_divider)
    /**
     * The base class's buttonView doubles as the price footer, which is also what footerView
     * returns.
     */
    private val priceView: TextView = buttonView
    /**
     * Controls both the help link and the divider.
     */
    protected open val detailsVisible: Boolean = true
    /** The Pro screen's state: billing, prices, offer. */
    protected val state get() = settings.state
    protected val primaryView: TextView = sheetView.findViewById(R.id.button_primary)
    protected val secondaryView: TextView = sheetView.findViewById(R.id.button_secondary)
    /**
     * bindButtons routes both buttons' clicks through this single instance.
     */
    protected val listener = PriceClicks()

    /** The plans of [primaryView] and [secondaryView], set by [bindButtons]. */
    private var primaryPlan: BillingPeriod? = BillingPeriod.YEARLY
    /**
     * bindButtons sets this to null when there is no secondary price, and a secondary click then
     * passes null to state.buy.
     */
    private var secondaryPlan: BillingPeriod? = BillingPeriod.LIFETIME

    /** A click on a price starts the purchase of its plan. */
    inner class PriceClicks {
        fun onPrimaryClick() = buy(primaryPlan)

        fun onSecondaryClick() = buy(secondaryPlan)

        /**
         * Takes the adjusted set when there is one, and otherwise the regular set. Each plan falls
         * back to the regular SKU when the adjusted set lacks it, so an adjusted set with a null
         * yearly still buys skuSet.yearly.
         */
        private fun buy(plan: BillingPeriod?) {
            val prices = state.selectedSkus ?: state.skuSet
            state.buy(when (plan) {
                BillingPeriod.MONTHLY -> prices.monthly ?: state.skuSet.monthly
                BillingPeriod.YEARLY -> prices.yearly ?: state.skuSet.yearly
                BillingPeriod.LIFETIME -> prices.lifetime ?: state.skuSet.lifetime
                null -> null
            })
        }
    }

    /** Shows [primary] and, where given, [secondary] (a price text and its plan) on the two price buttons. */
    protected fun bindButtons(primary: Pair<CharSequence, BillingPeriod>, secondary: Pair<CharSequence, BillingPeriod>?) {
        primaryPlan = primary.second
        primaryView.isVisible = true
        primaryView.text = primary.first
        // The listener reads primaryPlan at click time, so a later bindButtons call changes what
        // an earlier listener buys.
        primaryView.setOnClickListener { listener.onPrimaryClick() }
        secondaryPlan = secondary?.second
        secondaryView.isVisible = secondary != null
        secondaryView.text = secondary?.first
        secondaryView.setOnClickListener { listener.onSecondaryClick() }
    }

    /**
     * Evaluated once when the object is constructed, from billing readiness or restore
     * availability.
     */
    protected open val canPurchase: Boolean = state.isBillingReady || state.isRestoreAvailable

    override fun onSheetReady() {
        if (detailsVisible) {
            helpLinkView.isVisible = true
            helpLinkView.setOnClickListener {
                IntentUtils.openInCustomTab(activity, "https://help.example/article/10-purchase-help")
            }
        } else {
            helpLinkView.isVisible = false
        }

        restoreView.apply {
            if (canPurchase) {
                isVisible = true
                // Premium users get the transfer label and everyone else gets the restore label.
                // Either way, a click goes to state.onRestoreClicked.
                setText(if (state.isPremium) {
                    R.string.button_transfer_subscription
                } else {
                    R.string.button_restore_purchases
                })
                setOnClickListener {
                    state.onRestoreClicked()
                }
            } else {
                isVisible = false
            }
        }

        // The help link is visible exactly when detailsVisible holds and the restore button
        // exactly when canPurchase holds, so the divider appears only when both are shown.
        divider.isVisible = detailsVisible && canPurchase

        val offerEligible = state.offer.isEligible

        val saveText = activity.resolve(
            R.string.purchase_prices_discount_price_format_discount,
            R.string.purchase_prices_lowest,
            R.string.purchase_prices_save)

        // The banner names the trial when the offer is eligible and the short discount period
        // otherwise, with saveText passed in as well.
        val offerBanner = activity.resolve(
            R.string.purchase_trial_period_banner,
            0,
            if (offerEligible) {
                R.string.paywall_offer_trial
            } else {
                R.string.button_discount_period_short
            },
            saveText)

        // Premium users see the banner alone, while others see it wrapped in the upsell title.
        val bannerText = if (isPremium()) {
            offerBanner
        } else {
            activity.getString(R.string.paywall_title_upsell, offerBanner)
        }

        titleView.apply {
            isVisible = true
            text = bannerText
        }

        val priceSet = state.skuSet
        val adjustedSet = state.selectedSkus

        // The notice needs an adjusted set, an active plan whose SKU name matches the lifetime
        // reference string, and an adjusted lifetime price above the regular one. For example,
        // 30,000,000 micros against 25,000,000 micros shows it. A missing adjusted lifetime
        // becomes Long.MIN_VALUE and a missing regular one becomes Long.MAX_VALUE, so if either is
        // absent the comparison is false.
        if (adjustedSet != null &&
            presenter.activePlan()?.skuName == context.getString(R.string.switch_references_lifetime) &&
            (adjustedSet.lifetime?.priceAmountMicros ?: Long.MIN_VALUE) >
            (priceSet.lifetime?.priceAmountMicros ?: Long.MAX_VALUE)) {
            val helpLinkSpan = object : ClickableSpan() {
                override fun onClick(view: View) {
                    IntentUtils.openInCustomTab(context,
                        "https://help.example/article/91-price-adjustments-after-release")
                }

                override fun updateDrawState(paint: TextPaint) {
                    paint.color = ContextCompat.getColor(context, R.color.menu_accent)
                    paint.isUnderlineText = true
                }
            }

            // Only the help sentence carries the clickable span. The lead sentence before it stays
            // plain.
            val helpPriceText = SpannableStringBuilder()
                .append(context.getText(R.string.purchase_prices_price_change))
                .append(' ')
                .append(context.getText(R.string.purchase_prices_price_change_help),
                    helpLinkSpan,
                    0)

            sheetView.findViewById<TextView>(R.id.purchase_sheet_title3).apply {
                isVisible = true
                // Without LinkMovementMethod the TextView would not pass taps to the
                // ClickableSpan.
                movementMethod = LinkMovementMethod.getInstance()
                setText(helpPriceText, TextView.BufferType.SPANNABLE)
            }
        }

        // Monthly and yearly texts never get a trial suffix. Only the lifetime call passes true
        // for hasTrialPeriod.
        val monthlyText = buildPriceText(priceSet.monthly, adjustedSet?.monthly, false)
        val yearlyText = buildPriceText(priceSet.yearly, adjustedSet?.yearly, false)

        // With hintVisible set and no adjusted lifetime, the yearly SKU is the baseline and the
        // regular lifetime SKU is the one shown.
        val lifetimeText = buildPriceText(
            if (adjustedSet?.lifetime == null && hintVisible) {
                priceSet.yearly
            } else {
                priceSet.lifetime
            },
            adjustedSet?.lifetime ?: priceSet.lifetime,
            true)

        bindPrices(monthlyText, yearlyText, lifetimeText)
    }

    /**
     * Gives a nonzero result only for a monthly SKU set against a yearly one, by comparing twelve
     * months' cost with the yearly price. For example, 5,000,000 micros a month is 60,000,000 a
     * year. Against a yearly price of 45,000,000, that gives 1 − 0.75 = 0.25, which floors to 25.
     * A yearly price above twelve months' cost returns 0.
     */
    private fun discountPercent(discountedPrice: SkuDetails?, yearly: SkuDetails?): Int {
        if (discountedPrice != null && yearly != null &&
            presenter.periodOf(discountedPrice.sku) == BillingPeriod.MONTHLY &&
            presenter.periodOf(yearly.sku) == BillingPeriod.YEARLY) {
            val monthlyCost = 12L * discountedPrice.priceAmountMicros
            val yearCost = yearly.priceAmountMicros
            if (monthlyCost < yearCost) return 0
            val discountAmount = 1.0 - (yearCost.toDouble() / monthlyCost)
            return floor(discountAmount * 100).toInt()
        } else {
            return 0
        }
    }

    private fun buildPriceText(
        regularDetails: SkuDetails?,
        discountDetailsIn: SkuDetails?,
        hasTrialPeriod: Boolean
    ): CharSequence {
        val discountApplies = regularDetails != null &&
            discountDetailsIn != null &&
            discountDetailsIn.subscriptionPeriod == regularDetails.subscriptionPeriod &&
            discountDetailsIn.priceAmountMicros < regularDetails.priceAmountMicros

        // The shown SKU is the adjusted one whenever it is given, and the regular one otherwise.
        val details = if (discountDetailsIn != null) {
            if (discountApplies) {
                discountDetailsIn
            } else {
                discountDetailsIn
            }
        } else {
            regularDetails
        }
        // The regular SKU becomes the comparison baseline only when an adjusted SKU was given and
        // the two are not equal. Without an adjusted SKU there is no baseline.
        val discountDetails =
            if (discountDetailsIn != null && regularDetails != details) {
                regularDetails
            } else {
                null
            }

        // With neither SKU present, the whole text is the error string.
        if (details == null) return context.getString(R.string.purchase_work_error)

        // A trial suffix applies only to calls with hasTrialPeriod while the offer is eligible. It
        // is keyed on the shown SKU's freeTrialPeriod string. Any unlisted duration yields null,
        // so the plain description below is used.
        val periodText = if (hasTrialPeriod && state.offer.isEligible) {
            when (details.freeTrialPeriod) {
                "P1W" -> context.getText(R.string.paywall_trial_free_week_suffix)
                "P2W" -> {
                    // The two-week trial reads as unlocked when the baseline SKU had the one-week
                    // trial.
                    val hasPrevious = discountDetails?.freeTrialPeriod == "P1W"
                    if (hasPrevious) {
                        context.getText(R.string.paywall_trial_free_2_weeks_unlocked_suffix)
                    } else {
                        context.getText(R.string.paywall_trial_free_2_weeks_suffix)
                    }
                }
                "P4W2D" -> context.getText(R.string.paywall_trial_free_month_suffix)
                "P8W5D" -> context.getText(R.string.paywall_trial_free_2_months_suffix)
                else -> null
            }
        } else {
            null
        }

        // Every shown SKU must map to a billing period, or this throws.
        val period = presenter.periodOf(details.sku)
            ?: throw SwitchCaseException("null")

        val periodName = when (period) {
            BillingPeriod.MONTHLY -> context.getString(R.string.purchase_prices_per_monthly)
            BillingPeriod.YEARLY -> context.getString(R.string.purchase_prices_per_annual)
            BillingPeriod.LIFETIME -> context.getString(R.string.purchase_prices_once)
        }

        val descriptionText = if (periodText != null) {
            // Free trial period
            periodText
        } else if (period == BillingPeriod.LIFETIME) {
            context.getString(R.string.purchase_prices_pay_once)
        } else {
            context.getString(R.string.purchase_prices_needs_subscription)
        }

        // When the baseline has the same period and a higher price, the text shows both prices
        // through the renewal format, parsed as HTML. For example, a regular 10 against an
        // adjusted 7 renews at 10.
        val priceText = if (discountDetails != null &&
            discountDetails.subscriptionPeriod == details.subscriptionPeriod &&
            discountDetails.priceAmountMicros > details.priceAmountMicros) {
            HtmlCompat.fromHtml(context.getString(R.string.purchase_prices_price_trial_renews,
                discountDetails.price,
                details.price,
                periodName), 63)

        } else {
            context.getString(R.string.purchase_prices_price_format,
                details.price,
                periodName)
        }

        // A save label is added only when the baseline's period differs from the shown one.
        // Because of discountPercent's checks, it can be nonzero only for a monthly baseline
        // against a yearly shown SKU.
        val discountedText = if (discountDetails != null &&
            discountDetails.subscriptionPeriod != details.subscriptionPeriod) {
            val discount = discountPercent(discountDetails, details)

            if (discount > 0) {
                context.getString(R.string.purchase_prices_discount_price_format_discount,
                    priceText,
                    activity.getString(R.string.paywall_discount_save, "$discount%"))
            } else {
                priceText
            }
        } else {
            priceText
        }

        // A trial price is wrapped in the after-trial period format.
        val withPeriod = if (periodText != null) {
            context.getString(R.string.purchase_prices_period,
                discountedText)
        } else {
            discountedText
        }

        // The auto-renew note is left off for premium users and for lifetime purchases.
        val priceSuffix = if (isPremium() || period == BillingPeriod.LIFETIME) {
            withPeriod
        } else {
            context.getString(R.string.paywall_renews_automatically,
                withPeriod)
        }

        // The result has two lines: the description, then the price line scaled down by a
        // RelativeSizeSpan.
        return SpannableStringBuilder()
            .append(descriptionText)
            .append('\n')
            .append(priceSuffix,
                RelativeSizeSpan(0.85714287f),
                0)
    }

    companion object
}
