package lib

/**
 * An HTTP request of the launcher's network layer: okhttp's [okhttp3.Request]. [HttpRequest.Builder] gives okhttp's
 * builder (url, addHeader, build).
 */
object HttpRequest {
    @Suppress("FunctionName")
    fun Builder(): okhttp3.Request.Builder = okhttp3.Request.Builder()
}
