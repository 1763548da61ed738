/*
 * Adapts the platform's X509TrustManagerExtensions to OkHttp's chain cleaner, so the chain OkHttp
 * sees is the one the platform verified for the host. The factory returns null when the extensions
 * cannot wrap the given manager.
 */
package app.purchase

import android.net.http.X509TrustManagerExtensions
import java.security.cert.Certificate
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.X509TrustManager
import okhttp3.internal.tls.CertificateChainCleaner

internal class TrustManagerChainCleaner(private val trustManager: X509TrustManager, private val trustExtensions: X509TrustManagerExtensions) : CertificateChainCleaner() {
    /**
     * Equality follows the identity of the wrapped trust manager, which matches hashCode.
     */
    override fun equals(other: Any?) = other is TrustManagerChainCleaner && other.trustManager === trustManager

    override fun hashCode() = System.identityHashCode(trustManager)

    @Suppress("UNCHECKED_CAST")
    override fun clean(chain: List<Certificate>, hostname: String): List<Certificate> {
        return try {
            // The key type is passed as RSA, and the call returns the verified chain, which may
            // differ from the one received.
            val trustedMaybeModified = trustExtensions.checkServerTrusted((chain as List<X509Certificate>).toTypedArray(), "RSA", hostname)
            trustedMaybeModified
        } catch (exception: CertificateException) {
            // Failures surface as SSLPeerUnverifiedException, with the original error kept as the
            // cause.
            throw SSLPeerUnverifiedException(exception.message).apply { initCause(exception) }
        }
    }

    companion object Factory {
        fun create(manager: X509TrustManager): TrustManagerChainCleaner? = try {
            X509TrustManagerExtensions(manager)
        } catch (exception: IllegalArgumentException) {
            null
        }?.let { TrustManagerChainCleaner(manager, it) }
    }
}
