package dralalio.launcher.stream

import android.widget.FrameLayout
import app.purchase.VoteDataConverter
import dralalio.launcher.backend.model.common.Post
import dralalio.launcher.backend.model.common.VoteOption
import example.demohome.FeedServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FeedListRulesTest {
    @Test
    fun postTypesPickTheirRowsCachedPostsReadBackAndAPostIsListedOnce() {
        FeedServer().use { server ->
            val adapter = FeedScreen.open(server).model.adapter
            val parent = FrameLayout(FeedScreen.host.context)

            // server types: vote and giveaway rows of their own, anything else a text row
            val vote = ClientPost(Post(10, "Poll", "vote", false, 10L, voteOptions = listOf(VoteOption(1, JsonPrimitive("A")))))
            assertEquals(listOf(3, 4, 2), listOf(vote, ClientPost(Post(11, "Win", "giveaway", false, 11L)),
                ClientPost(Post(12, "Note", "announcement", false, 12L))).map { it.type })
            assertTrue(adapter.onCreateViewHolder(parent, 3) is PostAdapter.VoteViewHolder)
            assertTrue(adapter.onCreateViewHolder(parent, 4) !is PostAdapter.VoteViewHolder)

            // a cached post: the Pro flag and the vote option data come back as the server sent them
            val cached = ClientPost(PostEntity(vote.post.copy(proOnly = true)),
                listOf(VoteOptionEntity(1, 10, JsonPrimitive("A").toString()), VoteOptionEntity(2, 10, "null")),
                VoteDataConverter(Json))
            assertTrue(cached.post.proOnly)
            assertEquals(listOf(1 to JsonPrimitive("A"), 2 to null), cached.post.voteOptions!!.map { it.id to it.data })

            // the same post from the cache and from the server is one row
            val before = adapter.itemCount
            adapter.posts.add(ClientPost(vote.post))
            adapter.posts.add(ClientPost(vote.post.copy()))
            assertEquals(before + 1, adapter.itemCount)
        }
    }
}
