package dralalio.launcher.backend.model.common

import kotlinx.serialization.Serializable

/**
 * One custom icon choice as CustomIconUploadWorker reports it: the app's flags and package, the icon pack and icon
 * resource the user picked, and the icon pack the launcher used for all apps at that time.
 */
@Serializable
data class CustomIconInfo(
    val flags: Long,
    val packageName: String,
    val iconPack: String,
    val iconRes: String,
    val launcherPack: String
)
