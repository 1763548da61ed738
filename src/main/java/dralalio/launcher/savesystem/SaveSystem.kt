package dralalio.launcher.savesystem

/** Preference keys of stored settings that several parts of the launcher share. */
object SaveSystem {
    /** Whether labels are grouped under their first character (the home list's letter sections). */
    const val CHARACTER_BUNDLING_KEY = "dralalio.launcher.key.CHARACTER_BUNDLING"
}
