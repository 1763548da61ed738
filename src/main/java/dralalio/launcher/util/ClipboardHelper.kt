package dralalio.launcher.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import dralalio.launcher.R

object ClipboardHelper {

    /** Puts [text] on the clipboard as plain text and tells the user so. */
    fun copyToClipboard(context: Context, text: CharSequence) {
        val clipboard = context.getSystemService(ClipboardManager::class.java) ?: return
        clipboard.setPrimaryClip(ClipData.newPlainText(context.getString(R.string.app_name), text))
        Toast.makeText(context, android.R.string.copy, Toast.LENGTH_SHORT).show()
    }
}
