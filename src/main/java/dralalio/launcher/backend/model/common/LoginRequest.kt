/*
 * Serializable login request that pairs a purchase token and SKU with a device ID, plus an
 * optional old token that defaults to null.
 */
package dralalio.launcher.backend.model.common

import kotlinx.serialization.Serializable

@Serializable
data class LoginRequest(
    val purchaseToken: String,
    val sku: String,
    val deviceId: String,
    val oldToken: String? = null,
) {
    companion object
}
