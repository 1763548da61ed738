package dralalio.launcher.shortcut

import android.content.Intent
import dralalio.launcher.util.EntityException

// Converts an intent to its URI form, rejecting it if the URI contains a newline.
internal object IntentUriValidator : (Intent) -> CharSequence {
    /**
     * toUri(0) gives the URI form; a newline inside would make one stored entry read back as two.
     */
    override fun invoke(intent: Intent): CharSequence {
        val uri = intent.toUri(0)
        if (uri.contains("\n")) {
            throw EntityException("intent contains separator")
        } else {
            return uri
        }
    }

}
