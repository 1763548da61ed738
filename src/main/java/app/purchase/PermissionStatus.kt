package app.purchase

/** The outcome of a runtime permission request (PermissionManager.requestPermission). */
enum class PermissionStatus {
    GRANTED,
    /** Denied, but the app may ask again (the system would show its dialog again). */
    DENIED_ONCE,
    /** Denied for good ("don't ask again"): only the app's system settings can grant it now. */
    DENIED_FOREVER
}

/** The permission check PermissionManager uses: androidx' ContextCompat.checkSelfPermission. */
typealias PermissionCompat = androidx.core.content.ContextCompat
