package dralalio.launcher.settings

import dralalio.launcher.R
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.dialog.ConfirmDialog

/**
 * The sheet a long press on the clock card opens in debug builds: its button opens the launcher settings.
 */
class LauncherSettingsDialog(host: LauncherHost) : ConfirmDialog(host.context, true, { builder ->
    builder.setTitle(R.string.launcher_options_settings)
    builder.setPositiveAction(R.string.gesture_navigation_open_settings) { _, _ -> (host.activity as? dralalio.launcher.ui.HomeActivity)?.openSettings() }
})
