package dralalio.launcher.util

/** Switches fixed when the app is built. */
object BuildFlags {
    /** Feature-flag builds (debug) get their own variants of some parts; the release has none. */
    const val featureFlagsEnabled = false
}
