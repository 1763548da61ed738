package dralalio.launcher.notification

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Patterns
import androidx.core.app.RemoteActionCompat
import androidx.core.graphics.drawable.IconCompat

/**
 * Finds actions in the text of a notification: a web link to open, an e-mail address to write to and a phone number
 * to dial (at most one of each, in that order). Postal addresses are not looked for.
 */
object TextActionDetector {

    fun detect(text: CharSequence?, time: Long, context: Context): List<NotificationAction> {
        if (text.isNullOrEmpty()) return emptyList()
        val result = ArrayList<NotificationAction>(3)
        Patterns.WEB_URL.matcher(text).takeIf { it.find() }?.group()?.let { url ->
            val uri = Uri.parse(if (url.contains("://")) url else "https://$url")
            result.add(create(context, time, Intent(Intent.ACTION_VIEW, uri), url, android.R.drawable.ic_menu_view))
        }
        Patterns.EMAIL_ADDRESS.matcher(text).takeIf { it.find() }?.group()?.let { address ->
            val intent = Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", address, null))
            result.add(create(context, time, intent, address, android.R.drawable.ic_dialog_email))
        }
        // shorter digit runs (house numbers, postcodes, times) are not phone numbers
        Patterns.PHONE.toRegex().findAll(text).map { it.value.trim() }.firstOrNull { it.count(Char::isDigit) >= 7 }?.let { number ->
            val intent = Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null))
            result.add(create(context, time, intent, number, android.R.drawable.ic_menu_call))
        }
        return result
    }

    private fun create(context: Context, time: Long, intent: Intent, label: String, icon: Int): NotificationAction {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // One request code per notification time and target, so that the pending intents don't replace each other
        val requestCode = (time xor intent.toUri(0).hashCode().toLong()).toInt()
        val pendingIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_IMMUTABLE)
        val action = RemoteActionCompat(IconCompat.createWithResource(context, icon), label, label, pendingIntent)
        return NotificationAction.fromRemoteAction(action, context)
    }
}
