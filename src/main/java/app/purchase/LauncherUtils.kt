/*
 * Standalone helpers exposed to Java as LauncherUtils. They cover StrictMode VM policy setup, log
 * text for billing purchases and results, intent flags and settings extras, address labels,
 * calendar math, and handing errors to ErrorReporter. The functions share no state. The ones that
 * take a builder, Intent or Calendar change that object in place.
 */
@file:JvmName("LauncherUtils")

package app.purchase

import android.appwidget.AppWidgetProviderInfo
import android.content.Context
import android.content.Intent
import android.location.Address
import android.os.Bundle
import android.os.StrictMode
import dralalio.launcher.util.FeatureFlags
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import java.util.Calendar

/**
 * Five leak and exposure detectors are always turned on, and three more only when their
 * FeatureFlags switch is set. The same builder is returned, so calls can be chained.
 */
fun applyStrictPolicy(builder: StrictMode.VmPolicy.Builder): StrictMode.VmPolicy.Builder = builder.apply {
    detectLeakedSqlLiteObjects()
    detectActivityLeaks()
    detectLeakedClosableObjects()
    detectLeakedRegistrationObjects()
    detectFileUriExposure()
    if (FeatureFlags.cleartextNetwork) detectCleartextNetwork()
    if (FeatureFlags.contentUriPermission) detectContentUriWithoutPermission()
    if (FeatureFlags.credentialProtected) detectCredentialProtectedWhileLocked()
}

fun describePurchase(purchase: Purchase): String {
    return "Purchase(" +
            "purchaseToken='${purchase.purchaseToken.truncate(10)}', " +
            "skus='${purchase.skus}', " +
            "purchaseTime=${purchase.purchaseTime}, " +
            "orderId='${purchase.orderId}', " +
            "isAcknowledged='${purchase.isAcknowledged}', " +
            "isAutoRenewing='${purchase.isAutoRenewing}', " +
            "purchaseState='${purchase.purchaseState}'"
}

/** This string cut to at most [length] characters ("…" marks a cut), e.g. to log a purchase token only in part. */
private fun String.truncate(length: Int): String = if (this.length <= length) this else take(length) + "…"

/**
 * Puts the key on the intent twice: once as a plain string extra, and once inside a nested Bundle
 * stored under ":settings:show_fragment_args". The intent is changed in place and returned.
 */
fun withSettingsFragment(intent: Intent, settingsKey: String): Intent = intent.apply {
    val args = Bundle()
    args.putString(":settings:fragment_args_key", settingsKey)
    putExtra(":settings:fragment_args_key", settingsKey)
    putExtra(":settings:show_fragment_args", args)
}

fun getFirstAddressLine(address: Address): String {
    return address.getAddressLine(0) ?: ""
}

fun toJulianDay(calendar: Calendar): Int {
    val year: Int = calendar[Calendar.YEAR]
    // Calendar.MONTH counts from zero, so one is added to get months 1 to 12.
    val month: Int = calendar[Calendar.MONTH] + 1
    val day: Int = calendar[Calendar.DAY_OF_MONTH]
    // Kotlin integer division truncates toward zero. So a is -1 for January and February (for
    // example, (1 - 14) / 12 = -1) and 0 for March onward (for example, (3 - 14) / 12 = 0). This
    // makes the formula treat January and February as the end of the previous year.
    val a = (month - 14) / 12
    val julianDayNumber = (1461 * (year + 4800 + a)) / 4 + (367 * (month - 2 - 12 * a)) / 12 -
            (3 * ((year + 4900 + a) / 100)) / 4 + day - 32075
    return julianDayNumber
}

fun describeBillingResult(result: BillingResult): String =
    "Billing code ${result.responseCode}: ${result.debugMessage ?: "no message provided"}"

fun logError(e: Throwable, message: String? = null) {
    ErrorReporter.logException(e, message)
}

/**
 * Unlike logError, this takes a Context and goes through ErrorReporter.report instead of
 * logException.
 */
fun reportError(e: Throwable, context: Context, message: String? = null) {
    ErrorReporter.report(context, e, message)
}

/** Reports this error and shows the user the generic error. */
fun Throwable.reportError(context: Context) = reportError(this, context)

/**
 * Always false while the widgetReconfigure flag is off. Otherwise it is true only when the
 * hide-from-picker bit is set in widgetFeatures.
 */
fun isHiddenFromPicker(info: AppWidgetProviderInfo) =
    FeatureFlags.widgetReconfigure &&
            (info.widgetFeatures and AppWidgetProviderInfo.WIDGET_FEATURE_HIDE_FROM_PICKER) ==
            AppWidgetProviderInfo.WIDGET_FEATURE_HIDE_FROM_PICKER

/**
 * NEW_TASK and CLEAR_TASK are always added, and TASK_ON_HOME is added unless taskOnHome is false.
 * addFlags ORs into the existing flags, so flags already on the intent stay.
 */
fun addLaunchFlags(intent: Intent, taskOnHome: Boolean = true): Intent {
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    if (taskOnHome) {
        intent.addFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME)
    }
    return intent
}

/**
 * Returns the first non-null field in this order. For example, with locality null and subLocality
 * set, subLocality is returned. If all are null it falls back to the first address line, so the
 * result is never null.
 */
fun getAddressLabel(address: Address): String = address.run {
    locality ?: subLocality ?: featureName ?: thoroughfare ?: subAdminArea ?: adminArea
    ?: getFirstAddressLine(address)
}

/**
 * Only AppShortcut items produce a name, and all other items are skipped. Order and duplicates are
 * kept, and an empty list gives an empty result.
 */
fun toComponentNames(list: List<ScreenItem>): ArrayList<String> {
    val names = ArrayList<String>()
    for (i in list) {
        val str = (i as? AppShortcut)?.let { it.getPackage().componentName().flattenToShortString() }
        if (str != null) {
            names.add(str)
        }
    }
    return names
}

/**
 * Moves the calendar to the start of its current day in place, leaving year, month and day
 * unchanged.
 */
fun clearTime(calendar: Calendar) {
    calendar[Calendar.HOUR_OF_DAY] = 0
    calendar[Calendar.MINUTE] = 0
    calendar[Calendar.SECOND] = 0
    calendar[Calendar.MILLISECOND] = 0
}
