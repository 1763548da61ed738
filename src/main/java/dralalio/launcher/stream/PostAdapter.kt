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
        private val dateFormat = SimpleDateFormat.getDateInstance()
    }

    val posts = SortedList<ClientPost>(ClientPost::class.java, PostSortedCallback())

    override fun getItemCount(): Int {
        return posts.size()
    }

    override fun onBindViewHolder(holder: PostViewHolder, position: Int) {
        holder.titleView.text = posts[position].post.title
        holder.dateView.text = dateFormat.format(Date(posts[position].post.timestamp))
        val lastPositionBit = if (position == itemCount - 1) 1 else 0
        holder.dividerView.visibility = if (lastPositionBit != 0) View.INVISIBLE else View.VISIBLE
        if (holder is VoteViewHolder) holder.voteResultsView.bindVoteResults(posts[position], clickListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PostViewHolder {
        val context = parent.context
        val inflater = LayoutInflater.from(context)
        val root = inflater.inflate(2131558591, parent, false) as ViewGroup
        // content layout per post type: 1 local, 2 text, 3 vote, 4 giveaway
        val contentId = when (viewType) {
            1 -> 2131558592
            2 -> 2131558590
            3 -> 2131558594
            4 -> 2131558593
            else -> throw IllegalArgumentException("Invalid PostType")
        }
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
        override fun compare(o1: ClientPost, o2: ClientPost) = -o1.post.timestamp.compareTo(o2.post.timestamp)
        override fun V75uRk7gfVfAUeFRp(oldItem: ClientPost, newItem: ClientPost): Boolean {
            return oldItem === newItem ||
                    oldItem.post.title == newItem.post.title && oldItem.post.timestamp == newItem.post.timestamp
        }

        override fun E9QQvFN2PKV17s5tiuRT6qmz(position: Int, count: Int) {
            HgYHJJmHBdBhW6FpbiLg1iOx(position, count)
        }

        override fun p0rFWOjWEkL(position: Int, count: Int) {
            BUZ1x8g8P6863oHxcBkVXM(position, count)
        }

        override fun FGgyjYGLenoiycNPPuLjVDQv(fromPosition: Int, toPosition: Int) {
            pQWzUGpWthNZeVjVhlx(fromPosition, toPosition)
        }

        override fun MQVc0Kk043NeXS15LRZx(position: Int, count: Int) {
            IC7GpFufXOOfFu(position, count)
        }

        override fun a770qySXstLd7wbQ(item1: ClientPost, item2: ClientPost): Boolean {
            return item1 == item2
        }

    }

    open class PostViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val dateView: TextView = itemView.findViewById(R.id.date)

        val titleView: TextView = itemView.findViewById(R.id.title)

        val dividerView: View = itemView.findViewById(R.id.divider)
    }

    class VoteViewHolder(view: View) : PostViewHolder(view) {
        val voteResultsView: VoteResultsView = itemView.findViewById(R.id.results)
    }

}
