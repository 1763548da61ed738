package dralalio.launcher.savesystem

import android.content.Context

/**
 * Remote configuration. The remote config service has no server here, so every value is the default that its
 * callers' keys imply.
 */
class RemoteConfigManager(private val context: Context)
