/*
 * Flat storage form of a Post, turned back into a Post by ClientPost's entity constructor. proOnly
 * is packed into bit 0 of flags as 1 when true and 0 otherwise.
 */
package dralalio.launcher.stream

import dralalio.launcher.backend.model.common.Post

data class PostEntity(
        val id: Int,
        val title: String,
        val type: String,
        val timestamp: Long,
        val imgUrl: String?,
        val content: String?,
        val flags: Int) {

    constructor(post: Post) : this(
            id = post.id,
            title = post.title,
            type = post.type,
            timestamp = post.timestamp,
            imgUrl = post.imgUrl,
            content = post.content,
            flags = if (post.proOnly) 1 else 0)
}
