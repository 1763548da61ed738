/*
 * Pairs a sku with its purchase token in one serializable value, and both fields are required.
 */
package dralalio.launcher.backend.model.common

import kotlinx.serialization.Serializable

@Serializable
data class PurchaseInfoRequest(
    val sku: String,
    val purchaseToken: String
)
