package app.purchase

import javax.net.ssl.SSLSocket
import okhttp3.Protocol
import org.conscrypt.Conscrypt

/** Sets the TLS extensions (ALPN, session tickets) of one kind of SSL socket, as OkHttp's platform adapters do. */
interface SocketAdapter {
  /** Whether this adapter's TLS provider is present and new enough. */
  fun isSupported(): Boolean

  /** The protocol ALPN settled on for [sslSocket], null if none. */
  fun getSelectedProtocol(sslSocket: SSLSocket): String?

  fun configureTlsExtensions(sslSocket: SSLSocket, hostname: String?, protocols: List<Protocol>)

  /** Whether [socket] is one this adapter handles. */
  fun isConscryptSocket(socket: SSLSocket): Boolean
}

/** Where [SocketAdapter]s come from: a [Factory] makes one for the sockets it matches. */
object SocketAdapterProvider {
  interface Factory {
    fun matchesSocket(sslSocket: SSLSocket): Boolean

    fun create(sslSocket: SSLSocket): SocketAdapter
  }
}

/** Whether Conscrypt (2.1 or later, with its native library) is on this device ([ConscryptPlatform]). */
object ConscryptSupport {
  val isSupported: Boolean =
      try {
        Class.forName("org.conscrypt.Conscrypt\$Version", false, javaClass.classLoader)
        Conscrypt.isAvailable() && Conscrypt.version()?.let { it.major() > 2 || it.major() == 2 && it.minor() >= 1 } == true
      } catch (e: ClassNotFoundException) {
        false
      } catch (e: NoClassDefFoundError) {
        false
      }
}

/** ALPN protocol names: HTTP/1.0 is not offered over ALPN. */
object AlpnProtocols {
  fun names(protocols: List<Protocol>): List<String> =
      protocols.filter { it != Protocol.HTTP_1_0 }.map { it.toString() }
}
