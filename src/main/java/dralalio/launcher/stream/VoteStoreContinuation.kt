package dralalio.launcher.stream

import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope

/** Remembers the loaded post by its id and passes it on to the post list. */
internal class VoteStoreContinuation(
    private val objectRef: AtomicReference<ClientPost?>,
    private val refreshPosts: RefreshPostsLambda,
    private val votesSet: HashSet<Int>,
    private val dao: PostDao
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(coroutineScope: CoroutineScope) {
        // objectRef must hold a post before this runs, or NullPointerException is thrown. The post
        // is cached by id before being appended.
        refreshPosts.streamModel.cachedPosts.put(objectRef.get()!!.post.id, objectRef.get()!!)
        refreshPosts.streamModel.adapter.posts.add(objectRef.get()!!)
    }
}
