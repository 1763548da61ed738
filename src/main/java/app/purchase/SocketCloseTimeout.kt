/*
 * Ties a Timeout to one socket. When it fires, the socket is closed and a SocketTimeoutException
 * is built with the triggering error as its cause.
 */
package app.purchase

import app.purchase.Streams.isGetsocknameError
import java.io.IOException
import java.net.Socket
import java.net.SocketTimeoutException
import java.util.logging.Level

internal class SocketCloseTimeout(
    private val socket: Socket
) : Timeout() {
    override fun createTimeoutException(
        e: IOException?
    ): IOException {
        val ex = SocketTimeoutException("timeout")
        if (e != null) ex.initCause(e)
        return ex
    }

    override fun closeSocket() {
        try {
            socket.close()
        } catch (e: Exception) {
            logger.log(
                Level.WARNING,
                "Failed to close timed out socket $socket",
                e
            )
        } catch (e: AssertionError) {
            // An AssertionError is only logged when isGetsocknameError accepts it; any other
            // AssertionError propagates to the caller.
            if (isGetsocknameError(
                    e
                )
            ) {
                logger.log(
                    Level.WARNING,
                    "Failed to close timed out socket $socket",
                    e
                )
            } else {
                throw e
            }
        }
    }
}
