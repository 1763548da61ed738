package dralalio.launcher.util

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType

/** Content types of the launcher's backend requests. */
object MediaTypes {
    private val JSON: MediaType = "application/json; charset=utf-8".toMediaType()

    /** JSON bodies (CustomIconUploadWorker). */
    fun jsonMediaType(): MediaType = JSON

    /** The login request's body, JSON as well (PurchaseValidator). */
    fun mediaType(): MediaType = JSON
}
