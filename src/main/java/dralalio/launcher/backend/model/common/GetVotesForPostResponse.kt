/*
 * Serializable get_votes reply carrying status, post id and vote data held in a SparseIntArray,
 * which SparseIntArraySerializer encodes.
 */
package dralalio.launcher.backend.model.common

import android.util.SparseIntArray
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("get_votes")
data class GetVotesForPostResponse(
    override val status: Int,

    val id: Int,
    val voteData: @Serializable(with = SparseIntArraySerializer::class) SparseIntArray,
) : WebSocketResponse()
