package dralalio.launcher.util

/** Exception for errors when connecting to the server. */
class ServerConnectionException(
		/** Whether if there's any chance that the retry might work. */
		val retryable: Boolean,
		cause: Throwable? = null,
		message: String = "Server connection exception: ${cause?.message ?: "no cause message"}")
	: Exception(message, cause)
