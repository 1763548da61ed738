/*
 * Models a post that kotlinx.serialization can encode and decode.
 */
package dralalio.launcher.backend.model.common

import kotlinx.serialization.Serializable

/**
 * Omitted imgUrl, content or voteOptions decode as null.
 */
@Serializable
data class Post(
    val id: Int,
    val title: String,
    val type: String,
    val proOnly: Boolean,
    val timestamp: Long,
    val imgUrl: String? = null,
    val content: String? = null,
    val voteOptions: List<VoteOption>? = null
)
