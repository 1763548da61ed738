package dralalio.launcher.shortcut

import dralalio.launcher.util.EntityException

// Rejects values containing a newline, which is used as the separator.
internal object SeparatorFreeString : (String) -> CharSequence {
    override fun invoke(uri: String): CharSequence {
        // Any newline, even a trailing one, rejects the whole value rather than being stripped.
        if (uri.contains("\n")) {
            throw EntityException("intent contains separator")
        } else {
            return uri
        }
    }
}
