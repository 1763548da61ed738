/*
 * Shows a media session in the home list as an item with title, subtitle, artwork and previous,
 * play-pause and next buttons. The init block reads the session's current metadata and playback
 * state, then registers a MediaController.Callback and a theme listener. Those callbacks update
 * the cached fields and ask the adapter to rebind, and onBindViewHolderInternal then copies the
 * fields into a MediaViewHolder. Artwork comes from the metadata bitmap first, then from the
 * notification (loaded on the IO dispatcher), and last from a placeholder tinted with wallpaper
 * colours. onDetach has to run to remove both registrations.
 */
package app.purchase

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.media.MediaDescription
import android.media.MediaMetadata
import android.media.session.MediaController
import android.media.session.PlaybackState
import android.view.View
import android.view.ViewConfiguration
import androidx.lifecycle.Observer
import dralalio.launcher.R
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.notification.DotsController
import dralalio.launcher.notification.NotificationController
import dralalio.launcher.util.ImmersiveModeHelper
import dralalio.launcher.util.LauncherUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A media playback item (artwork, previous/play-pause/next).
 * Subscribes to a [MediaController] to follow the session's metadata and playback state.
 */
class MediaPlayerHsi(
    launcher: LauncherHost,
    dots: DotsController.ActiveMedia,
) : ScrollItemListener(launcher, 6), ClockSource, Observer<Wallpaper>, MediaItem {

    private val mediaController: MediaController = dots.mediaController
    val packageName: String get() = mediaController.packageName

    val screenId = dots.screenId

    private val transportControls = mediaController.transportControls

    private var mediaNotification: NotificationController? = dots.notification

    /**
     * Negative, five times the platform minimum fling velocity; skipTrack flips its sign to set
     * the slide direction, while flingSlop is 5% of the same value and gives the press bounce its
     * start velocity.
     */
    private val swipeVelocity = -ViewConfiguration.get(launcher.context).scaledMinimumFlingVelocity * 5f
    private val flingSlop = -ViewConfiguration.get(launcher.context).scaledMinimumFlingVelocity * 0.05f
    /**
     * The press spring rests at 1, which is unscaled; releaseSpring rests at 0, so the row slides
     * back to its own position after a skip.
     */
    private val pressSpring = SpringForce(1f).apply {
        dampingRatio = 0.6f
        stiffness = 400f
    }
    private val releaseSpring = SpringForce(0f).apply {
        dampingRatio = 0.75f
        stiffness = 200f
    }
    /**
     * placeholderDrawable is a cache that onChanged clears; fallbackArtwork holds artwork loaded
     * from the notification; artworkJob is the load in progress.
     */
    private var placeholderDrawable: Drawable? = null
    private var fallbackArtwork: Drawable? = null
    private var artworkJob: Job? = null
    /**
     * True while notification artwork has yet to be loaded; a finished load sets it to false so
     * later binds reuse fallbackArtwork.
     */
    private var prefersArtwork: Boolean

    override val clockType: HsiType get() = HsiType.MUSIC_PLAYER
    override val position = 0

    private val mediaCallback = object : MediaController.Callback() {
        override fun onMetadataChanged(metadata: MediaMetadata?) {
            // Ignores the callback argument and rereads the controller's metadata, then rebinds
            // without animation.
            mediaDescription = mediaController.metadata?.description
            artwork = createArtwork(mediaDescription)
            refreshView(false)
        }

        override fun onPlaybackStateChanged(state: PlaybackState?) {
            // A null state keeps the last known play state.
            state ?: return
            updatePlaybackState(state, true)
        }
    }
    /**
     * Starts as true, so a session already playing at init causes no change.
     */
    private var isPlaying: Boolean? = true
    var mediaDescription: MediaDescription? = null
    private var artwork: Drawable? = null

    override fun onBindViewHolderInternal(holder: HomeAdapter.BaseViewHolder) {
        // Throws IllegalArgumentException for any other holder type.
        require(holder is MediaViewHolder)
        holder.titleView.text = mediaDescription?.title
        holder.subtitleView.text = mediaDescription?.subtitle

        holder.playPauseButton.setImageDrawable(
            when {
                isPlaying == true -> holder.playDrawable
                else -> holder.pauseDrawable
            }
        )
        applyArtwork(holder)
    }

    private fun updatePlaybackState(state: PlaybackState, animate: Boolean) {
        // Buffering leaves the button as it is; every other non-playing state, such as paused or
        // stopped, counts as not playing.
        if (state.state == PlaybackState.STATE_BUFFERING) return
        setPlayingState(state.state == PlaybackState.STATE_PLAYING, animate)
    }

    private fun setPlayingState(playing: Boolean, animate: Boolean) {
        // Only a real change is stored; with animate false, as from init, the field changes but no
        // rebind is requested.
        if (isPlaying == null || isPlaying != playing) {
            isPlaying = playing
            if (animate) refreshView(true)
        }
    }

    // Has the adapter rebind this item.
    private fun refreshView(animate: Boolean) {
        adapter.itemNotifier.notifyItemChanged(this, animate)
    }

    init {
        mediaDescription = mediaController.metadata?.description
        artwork = createArtwork(mediaDescription)

        // Metadata and artwork are read before the callback is registered, and the initial state
        // is applied without animation.
        mediaController.playbackState?.let { updatePlaybackState(it, false) }
        mediaController.registerCallback(mediaCallback)
        launcher.app.themeManager.addListener(this)
        prefersArtwork = mediaNotification.prefersArtwork()
    }

    fun setNotification(notification: NotificationController?) {
        mediaNotification = notification
        // When metadata supplies artwork, the new notification is only stored; otherwise any
        // pending load is cancelled and the choice is made again.
        if (artwork != null) return

        artworkJob?.cancel()
        prefersArtwork = notification.prefersArtwork()
        // A rebind lets applyArtwork start a load from the new notification; otherwise artwork
        // from the old one is dropped.
        if (prefersArtwork) {
            refreshView(false)
        } else if (fallbackArtwork != null) {
            fallbackArtwork = null
            refreshView(false)
        }
    }

    val playbackIcon: Int
        get() = if (mediaNotification.isActive) {
            PlaybackState.STATE_PLAYING
        } else {
            PlaybackState.STATE_NONE
        }


    override fun onClick(holder: HomeAdapter.BaseViewHolder, v: View) {
        when (v.id) {
            R.id.play_btn -> {
                // Chooses pause or play from the cached state, not from a fresh query to the
                // session.
                if (isPlaying == true) transportControls.pause()
                else transportControls.play()

                SpringAnimation(v, AnimatedProperty.SCALE_X).also {
                    it.spring = pressSpring
                    it.setStartVelocity(flingSlop)
                    it.setStartValue(1f)
                }
                SpringAnimation(v, AnimatedProperty.SCALE_Y).also {
                    it.spring = pressSpring
                    it.setStartVelocity(flingSlop)
                    it.setStartValue(1f)
                }
            }

            // The whole row view is passed so the slide animation moves the item, not the button.
            R.id.next_btn -> skipTrack(true, holder.itemView)
            R.id.prev_btn -> skipTrack(false, holder.itemView)
            else -> openMediaApp(v)
        }
    }

    override fun onFling(velocityX: Int, velocityY: Int) {
        // The notification gets the fling first; if it consumes it, the default handling is
        // skipped.
        if (mediaNotification.consumeFling(launcher, false)) return

        super.onFling(velocityX, velocityY)
    }

    override fun onChanged(value: Wallpaper) {
        // The cached placeholder is dropped so the next bind rebuilds it with the new wallpaper
        // colours.
        placeholderDrawable = null
        refreshView(false)
    }

    /**
     * Undoes both registrations made in init.
     */
    fun onDetach() {
        mediaController.unregisterCallback(mediaCallback)
        launcher.app.themeManager.removeListener(this)
    }

    override fun toString() = "AALuxRyTfOAmfV0HaoVaam6CzuU"

    private fun openMediaApp(v: View) {
        // Try the notification first
        if (mediaNotification.tryOpen(launcher, v)) return
        // Then the session's activity
        if (LauncherUtil.sendAndLog(context, mediaController.sessionActivity, null, v)) return
        // Finally launch the app itself
        val intent = Intent(Intent.ACTION_MAIN)
            .addCategory(Intent.CATEGORY_LAUNCHER)
            .setPackage(mediaController.packageName)
        LauncherUtil.startActivityFromView(context, intent, v)
    }

    private fun skipTrack(next: Boolean, view: View) {
        // When immersive mode is on the direction flips: next with the mode enabled gives false
        // and calls skipToPrevious.
        val isActualFling = next xor ImmersiveModeHelper.isEnabled
        if (isActualFling) {
            transportControls.skipToNext()
        } else {
            transportControls.skipToPrevious()
        }
        SpringAnimation(view, AnimatedProperty.TRANSLATION_X).also {
            it.spring = releaseSpring
            // If the minimum fling velocity were 50, swipeVelocity is -250, so a skip to next
            // starts at +250 and a skip to previous at -250.
            it.setStartVelocity(if (isActualFling) -swipeVelocity else swipeVelocity)
            it.setStartValue(0f)
        }
    }

    private fun getPlaceholderDrawable(): Drawable {
        // Built once and reused until onChanged clears it.
        placeholderDrawable?.let { return it }
        val bitmap = context.getDrawable(R.drawable.placeholder)
        val wallpaper = launcher.app.themeManager.wallpaper
        val drawable = InsetScaledDrawable(
            bitmap, wallpaper.textColor, wallpaper.secondaryColor, 0.5f
        )
        placeholderDrawable = drawable
        return drawable
    }

    private fun applyArtwork(holder: MediaViewHolder) {
        // Priority is metadata artwork, then loaded or placeholder artwork when no load is
        // pending, and otherwise a background load.
        artwork?.let {
            holder.setArtwork(it)
            return
        }
        if (!prefersArtwork) {
            holder.setArtwork(fallbackArtwork ?: getPlaceholderDrawable())
            return
        }
        val job = launcher.launch {
            // Keeps the notification current at launch, so a later setNotification does not change
            // which one is read.
            var notification = mediaNotification
            val drawable = withContext(Dispatchers.IO) {
                notification.getArtwork()
            }
            // A job cancelled during the IO read, for example by setNotification, discards its
            // result.
            if (!isActive) return@launch
            fallbackArtwork = drawable
            prefersArtwork = false
            artworkJob = null

            // Chooses again, because metadata artwork may have arrived while loading.
            holder.updateArtwork(
                artwork ?: fallbackArtwork ?: getPlaceholderDrawable()
            )
        }
        artworkJob = job
        holder.setArtworkJob(job)
    }

    private fun createArtwork(description: MediaDescription?): BitmapDrawable? {
        // Returns null when there is no description or no icon bitmap.
        val bitmap = description?.iconBitmap ?: return null
        return BitmapDrawable(context.resources, bitmap)
    }

    companion object
}
