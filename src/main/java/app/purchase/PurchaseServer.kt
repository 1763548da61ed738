package app.purchase

import com.auth0.android.jwt.JWT
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/** The HTTP client of the purchase check: okhttp's. */
typealias HttpClient = okhttp3.OkHttpClient

/** A reply of the purchase server: okhttp's. */
typealias Response = okhttp3.Response

/** Request bodies of the purchase check. */
object RequestBodies {
    fun create(content: String, type: MediaType): RequestBody = content.toRequestBody(type)
}

/** The purchase sent to the server: the store's [purchaseToken] for [sku], its order [offerId]. */
class OfferDetails(val purchaseToken: String, val sku: String, val offerId: String)

/** This device's dealings with the purchase server. */
object SessionManager {
    /** The device ([deviceId]) and the server it talks to ([serverUrl], a setting). */
    class Session(val deviceId: String, val serverUrl: String)
}

/** Checks that a token from the purchase server was made out for this device. */
object JwtVerifier {
    /** Throws unless [jwt] names [session]'s device as its subject. */
    fun validate(jwt: JWT, session: SessionManager.Session) {
        check(jwt.subject == session.deviceId) { "Token for another device" }
    }
}
