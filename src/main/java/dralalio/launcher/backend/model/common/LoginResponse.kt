/*
 * Serializable login reply in which both fields may be null, and err defaults to null when it is
 * left out.
 */
package dralalio.launcher.backend.model.common

import kotlinx.serialization.Serializable

@Serializable
data class LoginResponse(
    val signInToken: String?,
    val err: String? = null,
) {
    companion object
}
