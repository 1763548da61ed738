/*
 * Wraps a Post together with the integer view type that PostAdapter switches on. A ClientPost can
 * be built from local text, from a server Post, or from a stored PostEntity and its vote option
 * rows.
 */
package dralalio.launcher.stream

import android.util.SparseIntArray
import app.purchase.VoteDataConverter
import dralalio.launcher.backend.model.common.Post
import dralalio.launcher.backend.model.common.VoteOption

data class ClientPost(val type: Int, val post: Post) {
    var sparseIntArray: SparseIntArray? = null

    /**
     * A local post gets id 0 and type "local", and its content string becomes the title.
     */
    constructor(type: Int, content: String, timestamp: Long) : this(type, Post(id = 0,
            title = content, type = "local", proOnly = false, timestamp = timestamp)) {
    }

    /**
     * Any type string other than vote or giveaway, including "local", maps to 2.
     */
    constructor(post: Post) : this(when (post.type) {
        "vote" -> 3
        "giveaway" -> 4
        else -> 2
    }, post)

    /**
     * Bit 0 of flags becomes proOnly, so flags 3 gives true. An empty option list gives null
     * voteOptions instead of an empty list.
     */
    constructor(entity: PostEntity, voteOptions: List<VoteOptionEntity>, converter: VoteDataConverter) : this(Post(
            id = entity.id,
            title = entity.title,
            type = entity.type,
            proOnly = (entity.flags and 1) == 1,
            timestamp = entity.timestamp,
            imgUrl = entity.imgUrl,
            content = entity.content,
            voteOptions = if (voteOptions.isEmpty()) null else voteOptions.map { VoteOption(it.entityId, converter.toJsonElement(it.data)) }
    ))

    companion object {
        fun create(content: String, timestamp: Long) = ClientPost(1, content, timestamp)
    }
}
