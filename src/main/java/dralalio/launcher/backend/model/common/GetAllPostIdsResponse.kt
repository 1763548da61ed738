/*
 * Reply tagged "get_post_ids" with a status code and integer post ids.
 */
package dralalio.launcher.backend.model.common

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("get_post_ids")
data class GetAllPostIdsResponse(
    override val status: Int,
    val data: List<Int>?
) : WebSocketResponse()
