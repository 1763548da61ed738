/*
 * Inserts a post through the stream model's post DAO, then maps its vote options to entities keyed
 * by the post id and inserts them.
 */
package dralalio.launcher.stream

import dralalio.launcher.backend.model.common.Post
import kotlinx.coroutines.CoroutineScope

/** Saves a received post together with its vote options in the local database. */
internal class HandleMessageVotes(
    private val streamModel: StreamModel,
    private val post: Post
) : suspend (CoroutineScope) -> Unit? {

    override suspend fun invoke(coroutineScope: CoroutineScope): Unit? {
        val dao = streamModel.component.database().postDao()
        dao.insert(PostEntity(post))
        // With no vote options, the post stays saved but the method returns null instead of Unit.
        val list = post.voteOptions ?: return null
        val arrayList = list.map {
            VoteOptionEntity(
                entityId = it.id,
                postId = post.id,
                data = it.data.toString()
            )
        }
        dao.insertVoteOptions(arrayList)
        // Unit means the vote options were stored as well.
        return Unit
    }
}
