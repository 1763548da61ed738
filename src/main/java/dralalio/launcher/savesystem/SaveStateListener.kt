package dralalio.launcher.savesystem

/**
 * Follows the remote configuration ([RemoteConfigManager.register]): [onStart] runs when its values are ready, i.e. at
 * registration and again whenever new values take effect, so that the listener re-reads the keys it depends on.
 */
interface SaveStateListener {
    fun onStart()
}
