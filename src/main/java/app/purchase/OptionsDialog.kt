package app.purchase

import dralalio.launcher.R
import dralalio.launcher.core.LauncherHost

/**
 * The launcher options a long press on the floating button shows: the launcher settings (opened by the home activity,
 * HomeActivity.openSettings, through the LAUNCH_SETTINGS scroll action) or the wallpaper picker
 * (ThemingManager.openWallpaperPicker, as the Look page opens it).
 */
object OptionsDialog {
    fun show(launcher: LauncherHost) {
        val context = launcher.context
        launcher.dialogManager.show { builder ->
            builder.title = context.getText(R.string.launcher_options)
            builder.setButtons(context.getText(R.string.launcher_options_settings), null, null) { _, _ ->
                launcher.scrollActions.dispatch(ScrollActionType.LAUNCH_SETTINGS)
            }
            builder.setPositiveButton(context.getText(R.string.launcher_options_wallpaper)) { _, view ->
                launcher.appearance.openWallpaperPicker(view)
            }
        }
    }
}
