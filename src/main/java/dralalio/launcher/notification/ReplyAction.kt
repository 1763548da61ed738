package dralalio.launcher.notification

import android.app.Notification
import android.app.PendingIntent
import android.app.RemoteInput
import android.content.Context
import android.content.Intent
import android.os.Bundle

/**
 * The inline-reply action of a notification: its [RemoteInput] and the suggested answers shown as chips.
 */
class ReplyAction(
    val controller: NotificationItem,
    @JvmField val action: NotificationAction,
    private val notificationAction: Notification.Action,
    private val pendingIntent: PendingIntent,
    private val remoteInput: RemoteInput,
    private val choices: List<CharSequence>
) {
    fun getAction(): Notification.Action = notificationAction

    fun getChoices(): List<CharSequence> = choices

    fun getRemoteInput(): RemoteInput = remoteInput

    /** Sends [text] as the reply. Returns false when the app cancelled the action. */
    fun send(context: Context, text: CharSequence): Boolean {
        val results = Bundle()
        results.putCharSequence(remoteInput.resultKey, text)
        val fillIn = Intent().addFlags(Intent.FLAG_RECEIVER_FOREGROUND)
        RemoteInput.addResultsToIntent(arrayOf(remoteInput), fillIn, results)
        return try {
            pendingIntent.send(context, 0, fillIn)
            true
        } catch (e: PendingIntent.CanceledException) {
            false
        }
    }
}
