package app.purchase

import java.io.IOException
import java.util.logging.Logger
import okio.AsyncTimeout

/** An okio [AsyncTimeout] that, when it fires, calls [closeSocket] and fails the waiting call with [createTimeoutException]. */
abstract class Timeout : AsyncTimeout() {
  protected val logger: Logger = Logger.getLogger("okio.Okio")

  abstract fun createTimeoutException(e: IOException?): IOException

  abstract fun closeSocket()

  final override fun newTimeoutException(cause: IOException?): IOException = createTimeoutException(cause)

  final override fun timedOut() = closeSocket()
}
