package app.purchase

import android.util.Log
import com.android.billingclient.api.BillingResult
import dralalio.launcher.util.BRException
import kotlinx.coroutines.delay

/**
 * Runs [operation] (with its attempt number, from 1) until it returns without a [BRException], at most [times] times,
 * [delayMillis] apart. The last failure is logged, not thrown.
 */
suspend fun retryBillingOperation(times: Int, delayMillis: Long, operation: suspend (attempt: Int) -> Unit) {
    for (attempt in 1..times) {
        try {
            operation(attempt)
            return
        } catch (e: BRException) {
            if (attempt == times) logError(e, "Billing gave up after $times attempts") else delay(delayMillis)
        }
    }
}

/** Logs a billing answer that is only worth noting. */
fun logResult(result: BillingResult) {
    Log.i("Billing", describeBillingResult(result))
}
