package dralalio.launcher.weather

import dralalio.launcher.util.ServerConnectionException

/** Decides whether a failed weather request is retried; any other error than [ServerConnectionException] is rethrown. */
internal object RetryErrorFilter : (Exception) -> Boolean {
    /**
     * Any other exception escapes the retry call, ending it at once.
     */
    override fun invoke(e: Exception): Boolean = when (e) {
        is ServerConnectionException -> e.retryable
        else -> throw e
    }
}
