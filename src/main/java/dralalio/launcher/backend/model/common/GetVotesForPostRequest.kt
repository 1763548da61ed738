/*
 * Serializable get_votes request naming a post by its integer id.
 */
package dralalio.launcher.backend.model.common

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("get_votes")
data class GetVotesForPostRequest(
    val id: Int,
) : WebSocketRequest()
