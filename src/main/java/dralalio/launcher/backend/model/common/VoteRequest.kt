/*
 * WebSocket request casting a vote: the post id plus the chosen option id, tagged "vote" when
 * serialized as a WebSocketRequest.
 */
package dralalio.launcher.backend.model.common

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("vote")
internal data class VoteRequest(
    val postId: Int,
    val optionId: Int
) : WebSocketRequest()
