/*
 * WebSocket reply to a vote, tagged "vote" in polymorphic JSON, carrying only a status code.
 */
package dralalio.launcher.backend.model.common

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("vote")
internal data class VoteResponse(override val status: Int) : WebSocketResponse()
