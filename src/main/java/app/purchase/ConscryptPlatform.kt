/*
 * Applies OkHttp TLS setup to sockets created by Conscrypt: it turns on session tickets, sets the
 * ALPN protocol names and reads back the negotiated protocol. Sockets that are not Conscrypt
 * sockets are left untouched and report a null protocol. The companion factory claims a socket
 * only when Conscrypt support is present and the socket is a Conscrypt one; it then creates a new
 * adapter for it.
 */
package app.purchase

import javax.net.ssl.SSLSocket
import okhttp3.Protocol

/**
 * A [SocketAdapter] for sockets provided by Conscrypt.
 */
class ConscryptPlatform : SocketAdapter {

  override fun isSupported() = ConscryptSupport.isSupported

  override fun getSelectedProtocol(sslSocket: SSLSocket) =
    if (isConscryptSocket(sslSocket)) {
      org.conscrypt.Conscrypt.getApplicationProtocol(sslSocket)
    } else {
      null
    }

  override fun configureTlsExtensions(
    sslSocket: SSLSocket,
    hostname: String?,
    protocols: List<Protocol>
  ) {
      if (isConscryptSocket(sslSocket)) {
          org.conscrypt.Conscrypt.setUseSessionTickets(sslSocket, true)
          org.conscrypt.Conscrypt.setApplicationProtocols(
              sslSocket,
              AlpnProtocols.names(protocols).toTypedArray()
          )
      }
  }

  override fun isConscryptSocket(socket: SSLSocket): Boolean {
      return org.conscrypt.Conscrypt.isConscrypt(socket)
  }

  companion object {
    val factory: SocketAdapterProvider.Factory = object : SocketAdapterProvider.Factory {
      override fun matchesSocket(sslSocket: SSLSocket): Boolean =
        ConscryptSupport.isSupported && org.conscrypt.Conscrypt.isConscrypt(sslSocket)

      override fun create(sslSocket: SSLSocket): SocketAdapter = ConscryptPlatform()
    }
  }
}
