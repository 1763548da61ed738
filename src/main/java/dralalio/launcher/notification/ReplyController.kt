package dralalio.launcher.notification

import androidx.lifecycle.MutableLiveData

/**
 * The inline reply of the launcher: the reply chip of a notification row opens (or closes again) the reply
 * field for that notification instead of sending the reply intent; the reply UI observes [selected].
 */
class ReplyController {

    /** The notification reply that is open, null when none. */
    val selected = MutableLiveData<ReplyAction?>(null)

    /** Opens the reply of [reply]'s notification, or closes it when it is the one open. True when it opened. */
    fun toggleAction(reply: ReplyAction): Boolean {
        val open = selected.value?.controller?.sameKeyAs(reply.controller) != true
        selected.value = if (open) reply else null
        return open
    }

    /** Closes the open reply (sent or abandoned). */
    fun clear() {
        selected.value = null
    }
}
