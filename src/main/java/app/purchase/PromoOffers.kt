package app.purchase

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import dralalio.launcher.R

/** The time from [start] to [end] (epoch millis, end excluded). */
class TimeRange(val start: Long, val end: Long) {
    operator fun contains(time: Long): Boolean = time in start until end
}

/** One product of each plan (its SKU, or its details from the store); null where the plan is not offered. */
class SkuSet<T>(val monthly: T?, val yearly: T?, val lifetime: T?) {
    /** The product a quick purchase buys: the yearly plan, else the monthly, else lifetime. */
    fun productId(): T = checkNotNull(yearly ?: monthly ?: lifetime) { "No product in the set" }
}

/**
 * A promotion that PromoOfferManager found: the [skus] it sells during [displayPeriod], worded by [summary] or the
 * string [labelResId]; [proOnly] offers need subscriptions to be sold here.
 */
class PromoOffer(
    context: Context,
    val displayPeriod: TimeRange,
    val skus: SkuSet<String>,
    val summary: CharSequence? = null,
    @StringRes val labelResId: Int = 0,
    val proOnly: Boolean,
) {
    /** The offer's headline. */
    val title: CharSequence = summary ?: context.getText(labelResId)

    /** The offer's badge on the Pro screen. */
    val icon: Drawable = checkNotNull(ContextCompat.getDrawable(context, R.drawable.ic_pro_promo))

    /** When the offer ends (the Pro screen counts down to it). */
    val endTime: Long get() = displayPeriod.end
}
