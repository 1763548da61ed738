package dralalio.launcher.weather

import app.purchase.PurchaseModel
import dralalio.launcher.util.ServerConnectionException
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException

/**
 * The launcher's requests to its server (host `network`): the sign-in token they carry and their execution with
 * okhttp. Blocking: call it off the main thread.
 */
class ServerConnection(private val httpClient: OkHttpClient, private val purchaseModel: PurchaseModel?) {
    /** The sign-in token the purchase check returned ([PurchaseModel.signInToken]); null while not signed in. */
    val authToken: String? get() = purchaseModel?.signInToken

    /**
     * Runs [request] and hands the body of a successful reply to [parse]. Failed connections, server errors (5xx)
     * and rate limits (429) throw a retryable [ServerConnectionException], other refusals a final one.
     */
    fun <T> execute(request: Request, parse: (String) -> T): T {
        val response = try {
            httpClient.newCall(request).execute()
        } catch (e: IOException) {
            throw ServerConnectionException(true, e)
        }
        response.use {
            if (!it.isSuccessful) {
                throw ServerConnectionException(it.code >= 500 || it.code == 429, message = "HTTP ${it.code} from ${request.url.host}")
            }
            return parse(it.body?.string() ?: "")
        }
    }

    /** True once the launcher holds a sign-in token. */
    fun isLoggedIn(): Boolean = authToken != null
}
