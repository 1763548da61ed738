package dralalio.launcher.notification

import android.media.MediaDescription
import android.media.session.MediaController
import android.media.session.PlaybackState

/**
 * Collects the dot changes of [NotificationListener] and hands them to the launcher in batches, together with the
 * media session that is playing (for the media player).
 */
class DotsController(private val service: NotificationListener) {

    /** Told when dots changed or the active media changed. */
    interface DotsListener {
        fun onNotificationsUpdated(update: Update)
    }

    /** A media session that is playing or paused, with what it shows. */
    class ActiveMedia(val mediaController: MediaController) {
        val mediaDescription: MediaDescription? get() = mediaController.metadata?.description
        val isPlaying: Boolean get() = mediaController.playbackState?.state == PlaybackState.STATE_PLAYING
        val packageName: String get() = mediaController.packageName
    }

    /** One batch: the apps whose dot was shown or hidden, and the active media session. */
    class Update(val shown: Set<PackageUserKey>, val hidden: Set<PackageUserKey>, val media: ActiveMedia?)

    private var listener: DotsListener? = null
    private val shown = LinkedHashSet<PackageUserKey>()
    private val hidden = LinkedHashSet<PackageUserKey>()
    private var flushPosted = false
    private val flushTask = Runnable { flushNow() }

    /** The active media session, if any. */
    var controller: ActiveMedia? = null
        private set

    fun setListener(listener: DotsListener?) {
        this.listener = listener
    }

    /** Shows ([visible]) or hides the dot of the app of [item]; delivered with the next batch. */
    fun showDot(item: NotificationItem, visible: Boolean) {
        val key = item.appInfo.copy()
        if (visible) {
            hidden.remove(key)
            shown.add(key)
        } else {
            shown.remove(key)
            hidden.add(key)
        }
        postFlush()
    }

    /** The media sessions changed: the first one that plays (else the first one) becomes the active media. */
    fun setDotsEnabled(controllers: List<MediaController>) {
        val active = controllers.firstOrNull { it.playbackState?.state == PlaybackState.STATE_PLAYING }
            ?: controllers.firstOrNull()
        controller = active?.let { ActiveMedia(it) }
        postFlush()
    }

    /** Delivers the pending batch now. */
    fun flushNow() {
        service.getHandler().removeCallbacks(flushTask)
        flushPosted = false
        val update = Update(LinkedHashSet(shown), LinkedHashSet(hidden), controller)
        shown.clear()
        hidden.clear()
        listener?.onNotificationsUpdated(update)
    }

    /** Forgets the pending batch and the media session (the listener disconnected). */
    fun clearState() {
        service.getHandler().removeCallbacks(flushTask)
        flushPosted = false
        shown.clear()
        hidden.clear()
        controller = null
    }

    private fun postFlush() {
        if (flushPosted) return
        flushPosted = true
        service.getHandler().post(flushTask)
    }
}
