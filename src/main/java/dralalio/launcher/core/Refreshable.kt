package dralalio.launcher.core

/** A part of the launcher that follows the host: refreshed when the host refreshes, released with it. */
interface Refreshable {
    fun refresh() {}

    fun release() {}
}
