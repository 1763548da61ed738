/*
 * Keeps a post stream in sync with a server over one WebSocket that sends JSON requests and reads
 * polymorphic JSON responses. Opening the socket requests post ids. A successful id answer leads
 * into a post refresh. Each post answer caches the post, adds it to the adapter and continues with
 * a vote lookup. Vote answers update the cached post and redraw its row. The socket field is the
 * shared gate: requests only go out while it is set, and a failure clears it and schedules a
 * reconnect.
 */
package dralalio.launcher.stream

import android.app.Application
import android.os.Handler
import android.util.SparseArray
import androidx.core.content.edit
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import dralalio.launcher.backend.model.common.GetAllPostIdsRequest
import dralalio.launcher.backend.model.common.GetAllPostIdsResponse
import dralalio.launcher.backend.model.common.GetPostByIdRequest
import dralalio.launcher.backend.model.common.GetPostByIdResponse
import dralalio.launcher.backend.model.common.GetVotesForPostRequest
import dralalio.launcher.backend.model.common.GetVotesForPostResponse
import dralalio.launcher.backend.model.common.VoteRequest
import dralalio.launcher.backend.model.common.VoteResponse
import dralalio.launcher.backend.model.common.WebSocketRequest
import dralalio.launcher.backend.model.common.WebSocketResponse
import dralalio.launcher.backend.model.common.encodeRequest
import dralalio.launcher.core.LauncherApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.PolymorphicSerializer
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import java.net.HttpURLConnection
import java.util.ArrayList

class StreamModel(application: Application) : AndroidViewModel(application) {

    val component = LauncherApplication.getOrCreateComponent(application)

    /**
     * Set only by onOpen and cleared on failure or close, so a non-null value means an open socket
     * that requests can use.
     */
    internal var webSocket: WebSocket? = null
    private val webSocketListener = object : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            this@StreamModel.webSocket = webSocket

            refreshPostIds()
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            component.launch {
                handleMessage(text)
            }
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            this@StreamModel.webSocket = null

            // Retries one second later on the handler; connect opens nothing if a socket is
            // already held again.
            handler.postDelayed({ connect() }, 1000)
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            this@StreamModel.webSocket = null
        }
    }

    // Common
    internal val handler = Handler()

    // Stream
    internal val postIds = ArrayList<Int>()
    /**
     * Keyed by server post id, so a later vote answer can find its post without scanning the
     * adapter list.
     */
    internal val cachedPosts = SparseArray<ClientPost>()

    // The posts voted on, in the order the votes were sent (a vote's answer names no post)
    private val votedPostIds = ArrayDeque<Int>()

    val adapter = PostAdapter(this)
    private val refreshing = MutableLiveData<Boolean>()

    /**
     * The connection starts at construction, so ids are requested as soon as the socket opens.
     */
    init {
        connect()

        // Shows a first local post stamped with the install time
        component.launch {
            val post = ClientPost.create("Installed Demo Home!", withContext(Dispatchers.IO) {
                component.updateChecker.getFirstStartTime()
            })
            adapter.posts.add(post)
        }
    }

    /**
     * Decoding runs on the IO dispatcher. The rest runs in the caller's context, which here is a
     * coroutine from component.launch.
     */
    suspend fun handleMessage(text: String) {
        val response = withContext(Dispatchers.IO) {
            component.json.decodeFromString(PolymorphicSerializer(WebSocketResponse::class), text)
        }

        when (response) {
            is GetAllPostIdsResponse -> {
                when (response.status) {
                    HttpURLConnection.HTTP_OK -> {
                        postIds.clear()
                        // A missing id list counts as empty and clears the stream; for example,
                        // data [3, 7] is saved as "3,7".
                        postIds.addAll(response.data.orEmpty())
                        component.prefs.edit {
                            // An empty answer leaves the previously saved id string in place,
                            // while the sync time below is always updated.
                            if (postIds.isNotEmpty()) {
                                putString("dralalio.launcher.key.STREAM_POST_IDS", postIds.joinToString(","))
                            }
                            putLong("dralalio.launcher.key.STREAM_LAST_SYNC_TIME", System.currentTimeMillis())
                        }
                    }
                    HttpURLConnection.HTTP_BAD_REQUEST -> {
                        throw RuntimeException("Implementation error - this should never happen")
                    }
                }

                // Reached for any status other than 400 (which throws), so the post refresh also
                // runs when the ids were not replaced.
                refreshPosts()
            }
            is GetPostByIdResponse -> when (response.status) {
                HttpURLConnection.HTTP_OK -> {
                    // An OK answer without a post ends handling with nothing cached or shown.
                    val post = response.data ?: return

                    val clientPost = ClientPost(post)

                    cachedPosts.put(post.id, clientPost)
                    adapter.posts.add(clientPost)

                    // Runs HandleMessageVotes for the new post on the IO dispatcher after the post
                    // is cached, so a later vote answer finds it.
                    withContext(Dispatchers.IO, HandleMessageVotes(this, post))
                }
                HttpURLConnection.HTTP_BAD_REQUEST -> {
                    throw RuntimeException("Implementation error - this should never happen")
                }
            }
            is GetVotesForPostResponse -> when (response.status) {
                HttpURLConnection.HTTP_OK -> {
                    // Vote counts for a post that is not in the cache are dropped.
                    cachedPosts[response.id]?.apply {
                        sparseIntArray = response.voteData

                        adapter.notifyItemChanged(adapter.posts.indexOf(this))
                    }
                }
                HttpURLConnection.HTTP_BAD_REQUEST -> {
                    throw RuntimeException("Implementation error - this should never happen")
                }
            }
            is VoteResponse -> {
                // Answers are matched to votes first in, first out: the oldest pending post id is
                // taken even when the vote failed, so the queue stays aligned.
                val postId = votedPostIds.removeFirstOrNull()
                // After a successful vote, fresh counts are requested instead of being read from
                // the vote answer.
                if (response.status == HttpURLConnection.HTTP_OK && postId != null) sendRequest(GetVotesForPostRequest(postId))
            }
        }
    }

    internal suspend fun requestPost(postId: Int) {
        sendRequest(GetPostByIdRequest(postId))
    }

    fun requestVotesForPost(postId: Int) {
        component.launch {
            sendRequest(GetVotesForPostRequest(postId))
        }
    }

    /** Sends a vote for [optionId] of the post [postId]; its answer brings the post's new counts. */
    fun vote(postId: Int, optionId: Int) {
        component.launch {
            // Queued before sending so the answer can always find its entry. A send that fails
            // gets no answer, so its entry is removed again.
            votedPostIds.addLast(postId)
            if (!sendRequest(VoteRequest(postId, optionId))) votedPostIds.removeLast()
        }
    }

    private suspend fun sendRequest(request: WebSocketRequest): Boolean {
        val text = withContext(Dispatchers.IO) {
            encodeRequest(request, component.json)
        }
        // Returns false when no socket is held or when send refuses the text, which lets callers
        // fall back.
        return webSocket?.send(text) ?: false
    }

    fun connect() {
        // A socket is opened only while auth reports no login and none is held. The URL comes from
        // prefs, with a fixed default.
        if (!component.auth.isLoggedIn() && webSocket == null) {
            component.api.newWebSocket(Request.Builder().url(component.prefs.getString("dralalio.launcher.key.STREAM_API_URL", null) ?: "https://demo-home.example/api").build(), webSocketListener)
        }
    }

    fun refreshPostIds() {
        refreshing.postValue(true)

        component.launch {
            // Passes the last sync time to the server, or 0 if no sync has been recorded.
            val lastSyncTime = component.prefs.getLong("dralalio.launcher.key.STREAM_LAST_SYNC_TIME", 0L)

            // With no open socket the id request cannot be sent, so posts are refreshed from the
            // ids already held.
            if (!sendRequest(GetAllPostIdsRequest(lastSyncTime))) {
                refreshPosts()
            }
        }
    }

    private suspend fun refreshPosts() {
        withContext(Dispatchers.IO, RefreshPostsLambda(this))

        // Clears the flag that refreshPostIds set, after RefreshPostsLambda has finished on the IO
        // dispatcher.
        refreshing.value = false
    }
}
