package dralalio.launcher.stream

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import dralalio.launcher.R
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive

/**
 * The options of a vote post, one row each, with their vote counts once the server sent them (`get_votes`);
 * until then binding asks [StreamModel] for them. Tapping an option votes for it.
 */
class VoteResultsView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    fun bindVoteResults(post: ClientPost, model: StreamModel) {
        val counts = post.sparseIntArray
        if (counts == null) model.requestVotesForPost(post.post.id)
        removeAllViews()
        post.post.voteOptions.orEmpty().forEach { option ->
            addView(TextView(context).apply {
                val label = label(option.data)
                text = if (counts == null) label else context.getString(R.string.stream_vote_result, label, counts.get(option.id))
                setOnClickListener { model.vote(post.post.id, option.id) }
            })
        }
    }

    /** The option's text: a JSON string as it is, other data as its JSON. */
    private fun label(data: JsonElement?): String = when {
        data == null -> ""
        data is JsonPrimitive && data.isString -> data.content
        else -> data.toString()
    }
}
