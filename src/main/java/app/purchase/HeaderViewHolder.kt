package app.purchase

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import dralalio.launcher.R
import dralalio.launcher.core.LauncherHost
import kotlinx.coroutines.Job

/**
 * Holder of view type 6: the media player card of the home page ([MediaPlayerHsi]): the artwork, the title and
 * subtitle of what plays and its previous, play/pause and next buttons. Taps on the card and its buttons go to the
 * card's row.
 */
class HeaderViewHolder(launcher: LauncherHost, listener: ItemInteractionListener, parent: ViewGroup) :
    ItemViewHolder(
        launcher, listener, LayoutInflater.from(parent.context).inflate(R.layout.item_header, parent, false),
        isDraggable = false
    ) {
    @get:JvmName("mediaTitleView")
    val titleView: TextView = itemView.findViewById(R.id.tv_title)
    val subtitleView: TextView = itemView.findViewById(R.id.tv_subtitle)
    val playPauseButton: ImageView = itemView.findViewById(R.id.play_btn)

    /** The button's icon while the media plays (pause), and while it is paused (play). */
    val playDrawable: Drawable? = parent.context.getDrawable(R.drawable.ic_fluent_media_pause_20_regular)
    val pauseDrawable: Drawable? = parent.context.getDrawable(R.drawable.ic_play_arrow_24dp)

    private val artworkView: ImageView = itemView.findViewById(R.id.iv_icon)
    private var artworkJob: Job? = null

    init {
        for (id in intArrayOf(R.id.prev_btn, R.id.play_btn, R.id.next_btn)) {
            listener.setDragListener(this, itemView.findViewById<View>(id))
        }
    }

    /** Shows [drawable] as the artwork; a loading of another one stops. */
    fun setArtwork(drawable: Drawable) {
        artworkJob?.cancel()
        artworkJob = null
        artworkView.setImageDrawable(drawable)
    }

    /** The artwork that [setArtworkJob]'s loading found. */
    fun updateArtwork(drawable: Drawable) {
        artworkView.setImageDrawable(drawable)
    }

    /** The artwork is being loaded by [job]; a rebind stops it. */
    fun setArtworkJob(job: Job) {
        artworkJob?.cancel()
        artworkJob = job
    }
}
