/*
 * Serializable request, tagged "get_post_ids" when serialized polymorphically, carrying only a
 * lastSync Long.
 */
package dralalio.launcher.backend.model.common

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("get_post_ids")
data class GetAllPostIdsRequest(val lastSync: Long) : WebSocketRequest()
