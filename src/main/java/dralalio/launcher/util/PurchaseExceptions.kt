package dralalio.launcher.util

import app.purchase.OfferDetails
import app.purchase.describeBillingResult
import com.android.billingclient.api.BillingResult

/** A billing call that ended with [result] other than OK (BillingConnection retries on it). */
class BRException(val result: BillingResult) : Exception(describeBillingResult(result))

/**
 * The purchase check of [purchase] failed: [reason] 0 no connection, 1 unknown purchase (404), 2 the token came back
 * expired, 3 a server or reply error, 4 the token did not pass [app.purchase.JwtVerifier].
 */
class PVException(val reason: Int, val purchase: OfferDetails, cause: Throwable?) :
    Exception("Purchase check failed ($reason) for ${purchase.offerId}", cause)

/** The server answered with HTTP status [code]. */
class HttpException(val code: Int) : Exception("HTTP $code")
