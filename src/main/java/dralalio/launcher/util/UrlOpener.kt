package dralalio.launcher.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import app.purchase.ErrorReporter
import dralalio.launcher.R

/** Sends text out of the launcher: the share sheet, and mails to the developer. */
object UrlOpener {

    /** Opens the share sheet titled [chooserTitle] for [text], with [subject] for apps that use one (mail). */
    fun open(context: Context, text: CharSequence, subject: CharSequence, chooserTitle: CharSequence) {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, text)
                .putExtra(Intent.EXTRA_SUBJECT, subject)
        start(context, Intent.createChooser(send, chooserTitle))
    }

    /** Shares the store link of this launcher. */
    fun shareApp(context: Context) {
        val link = "https://play.google.com/store/apps/details?id=" + context.packageName
        open(context, link, context.getString(R.string.app_name), context.getString(R.string.pref_share))
    }

    /** Opens the mail app with a new mail to the developer. */
    fun openContactMail(context: Context) {
        val mail = Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", context.getString(R.string.contact_mail_address), null))
                .putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name))
        start(context, mail)
    }

    private fun start(context: Context, intent: Intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            ErrorReporter.handleActivityNotFound(context)
        }
    }
}
