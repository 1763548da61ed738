/*
 * Shows posts in a RecyclerView, newest first, keeping them in a SortedList whose callback
 * forwards each insert, removal, move and change to the adapter's notify methods. Each post's
 * integer type chooses a content layout, which is added at index 0 of a shared stream_post frame.
 * Type 3 gets a holder whose vote results view is bound with the StreamModel.
 */
package dralalio.launcher.stream

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SortedList
import dralalio.launcher.R
import java.text.SimpleDateFormat
import java.util.Date

class PostAdapter(private val clickListener: StreamModel) : RecyclerView.Adapter<PostAdapter.PostViewHolder>() {

    companion object {
        /**
         * One formatter in the default date style and locale is shared by every adapter instance.
         */
        private val dateFormat = SimpleDateFormat.getDateInstance()
    }

    /**
     * Callers add and remove posts here, and the callback keeps the adapter's notifications in
     * step.
     */
    val posts = SortedList<ClientPost>(ClientPost::class.java, PostSortedCallback())

    override fun getItemCount(): Int {
        return posts.size()
    }

    override fun onBindViewHolder(holder: PostViewHolder, position: Int) {
        holder.titleView.text = posts[position].post.title
        holder.dateView.text = dateFormat.format(Date(posts[position].post.timestamp))
        // Only the last row hides its divider: with 5 items, position 4 gets INVISIBLE, which
        // still keeps the divider's space.
        val lastPositionBit = if (position == itemCount - 1) 1 else 0
        holder.dividerView.visibility = if (lastPositionBit != 0) View.INVISIBLE else View.VISIBLE
        // A VoteViewHolder is only created for viewType 3, so only vote posts reach this bind.
        if (holder is VoteViewHolder) holder.voteResultsView.bindVoteResults(posts[position], clickListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PostViewHolder {
        val context = parent.context
        val inflater = LayoutInflater.from(context)
        val root = inflater.inflate(R.layout.stream_post, parent, false) as ViewGroup
        // content layout per post type: 1 local, 2 text, 3 vote, 4 giveaway
        val contentId = when (viewType) {
            1 -> R.layout.stream_post_local
            2 -> R.layout.stream_post_text
            3 -> R.layout.stream_post_vote
            4 -> R.layout.stream_post_giveaway
            else -> throw IllegalArgumentException("Invalid PostType")
        }
        // Index 0 places the content view before the frame's existing children.
        root.addView(inflater.inflate(contentId, root, false), 0)
        return if (viewType == 3)
            VoteViewHolder(root)
        else
            PostViewHolder(root)
    }

    override fun getItemViewType(position: Int): Int {
        return posts[position].type
    }

    // inner class so list changes can be forwarded to the adapter
    inner class PostSortedCallback : SortedList.Callback<ClientPost>() {
        /**
         * Negating the comparison sorts by descending timestamp, so a timestamp of 200 comes
         * before 100.
         */
        override fun compare(o1: ClientPost, o2: ClientPost) = -o1.post.timestamp.compareTo(o2.post.timestamp)
        override fun areContentsTheSame(oldItem: ClientPost, newItem: ClientPost): Boolean {
            // The same instance, or an equal title and timestamp, counts as unchanged, so no
            // rebind is triggered.
            return oldItem === newItem ||
                    oldItem.post.title == newItem.post.title && oldItem.post.timestamp == newItem.post.timestamp
        }

        override fun onInserted(position: Int, count: Int) {
            notifyItemRangeInserted(position, count)
        }

        override fun onRemoved(position: Int, count: Int) {
            notifyItemRangeRemoved(position, count)
        }

        override fun onMoved(fromPosition: Int, toPosition: Int) {
            notifyItemMoved(fromPosition, toPosition)
        }

        override fun onChanged(position: Int, count: Int) {
            notifyItemRangeChanged(position, count)
        }

        override fun areItemsTheSame(item1: ClientPost, item2: ClientPost): Boolean {
            // ClientPost equality covers type and post but not sparseIntArray.
            return item1 == item2
        }

    }

    open class PostViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val dateView: TextView = itemView.findViewById(R.id.date)

        val titleView: TextView = itemView.findViewById(R.id.title)

        val dividerView: View = itemView.findViewById(R.id.divider)
    }

    class VoteViewHolder(view: View) : PostViewHolder(view) {
        /**
         * R.id.results is only looked up in holders made for type 3 layouts.
         */
        val voteResultsView: VoteResultsView = itemView.findViewById(R.id.results)
    }

}
