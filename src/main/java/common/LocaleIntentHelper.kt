package common

import android.content.Intent
import android.os.Bundle

/** Checks the intents that Locale/Tasker hosts send to the launcher's plug-in editor. */
object LocaleIntentHelper {

    private const val EXTRA_BUNDLE = "com.twofortyfouram.locale.intent.extra.BUNDLE"

    /**
     * True when the intent carries extras the launcher cannot read (a class private to the sending app, as another
     * app may put in an intent to crash the receiver); such an intent must not be handled as an edit request.
     * The unreadable extras are dropped from the intent.
     */
    fun hasUnreadableExtras(intent: Intent?): Boolean {
        if (intent == null) {
            return false
        }
        var scrubbed = scrub(intent.extras)
        if (scrubbed) {
            intent.replaceExtras(null as Bundle?)
        } else {
            val bundle = try {
                intent.getBundleExtra(EXTRA_BUNDLE)
            } catch (e: RuntimeException) {
                scrubbed = true
                intent.removeExtra(EXTRA_BUNDLE)
                null
            }
            if (scrub(bundle)) {
                scrubbed = true
                intent.removeExtra(EXTRA_BUNDLE)
            }
        }
        return scrubbed
    }

    /** Returns true (and clears the bundle) when its content cannot be unparcelled by this app. */
    private fun scrub(bundle: Bundle?): Boolean {
        if (bundle == null) {
            return false
        }
        return try {
            bundle.containsKey(null)
            false
        } catch (e: RuntimeException) {
            bundle.clear()
            true
        }
    }
}
