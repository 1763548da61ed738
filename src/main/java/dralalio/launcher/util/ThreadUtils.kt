package dralalio.launcher.util

import android.os.Looper

/** Thread checks for work that must not block the main thread. */
object ThreadUtils {
    /** Throws when called on the main thread. */
    fun ensureBackgroundThread() {
        check(Looper.myLooper() != Looper.getMainLooper()) { "Must not be called on the main thread" }
    }
}
