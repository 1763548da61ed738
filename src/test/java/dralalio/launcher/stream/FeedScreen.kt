package dralalio.launcher.stream

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.TestLauncher
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.core.LauncherHost
import example.demohome.FeedServer
import org.robolectric.Robolectric

/** Test helpers for the community feed: its setting pointed at a [FeedServer] here, the screen and its rows. */
object FeedScreen {
    val host: LauncherHost get() = LauncherApplication.getOrCreateComponent(TestLauncher.app)

    /** Runs [block] off the main thread (Room refuses the main thread) and returns its result. */
    fun <T> io(block: () -> T): T {
        var result: Result<T>? = null
        kotlin.concurrent.thread { result = runCatching(block) }.join()
        return result!!.getOrThrow()
    }

    fun post(id: Int, title: String, timestamp: Long, type: String = "text", options: String? = null) =
        """{"id":$id,"title":"$title","type":"$type","proOnly":false,"timestamp":$timestamp""" +
            (options?.let { ""","voteOptions":$it""" } ?: "") + "}"

    /** Points the feed's server setting at [server] and opens the feed screen as the community settings do. */
    fun open(server: FeedServer): StreamActivity {
        host.prefs.edit().putString("dralalio.launcher.key.STREAM_API_URL", server.url).commit()
        return Robolectric.buildActivity(StreamActivity::class.java).setup().get()
    }

    /** The rows the feed's list shows, each as its title and date texts (and vote results). */
    fun rows(activity: StreamActivity): List<String> {
        val list = activity.findViewById<RecyclerView>(R.id.posts)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        return (0 until list.childCount).map { i ->
            val row = list.getChildAt(i)
            val results = row.findViewById<VoteResultsView?>(R.id.results)
            row.findViewById<TextView>(R.id.title).text.toString() +
                (results?.let { r -> (0 until r.childCount).joinToString(", ", " [", "]") { (r.getChildAt(it) as TextView).text } } ?: "")
        }
    }
}
