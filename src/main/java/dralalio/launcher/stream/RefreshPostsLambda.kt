package dralalio.launcher.stream

import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Refreshes the model from the posts in the cache and requests the missing ones.
 */
internal class RefreshPostsLambda(private val model: StreamModel) : suspend (CoroutineScope) -> Unit {
    val streamModel: StreamModel get() = model

    override suspend fun invoke(scope: CoroutineScope) {
        // Retrieve post ids from shared preferences if we have no current ones
        if (model.postIds.isEmpty()) {
            val storedPostIds = model.component.preferences().getString("dralalio.launcher.key.STREAM_POST_IDS", null)
            if (storedPostIds != null) {
                // Ids are stored as one comma-separated string; every piece must parse as an Int
                // or toInt throws.
                model.postIds.addAll(storedPostIds.split(",").asSequence().map(String::toInt))
            }
            // No stored ids either, so skip the database entirely.
            if (model.postIds.isEmpty()) return
        }

        // Use any existing posts in the cache
        val present = HashSet<Int>()
        val dao = model.component.database().postDao()
        val posts = dao.getPosts(model.postIds)
        posts.iterator().forEach {
            // Recorded so the loop below requests only ids the cache lacked.
            present.add(it.id)
            val post = AtomicReference<ClientPost?>(ClientPost(it, dao.getVotes(it.id), model.component.adapter()))
            // Suspends until the main-dispatcher block finishes, so cached posts are handled one
            // at a time.
            withContext(Dispatchers.Main, VoteStoreContinuation(post, this, present, dao))
        }

        // Request new or missing posts
        model.postIds.forEach {
            if (!present.contains(it)) {
                model.requestPost(it)
            }
        }

        // Update timestamp of current posts
        dao.updateTimestamp(model.postIds)
    }
}
