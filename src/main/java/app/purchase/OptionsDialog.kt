package app.purchase

import android.content.Intent
import dralalio.launcher.R
import dralalio.launcher.core.LauncherHost

/**
 * The launcher options a long press on the floating button shows: the launcher settings (opened by the home activity,
 * HomeActivity.openSettings, through the LAUNCH_SETTINGS scroll action) or the wallpaper picker.
 */
object OptionsDialog {
    fun show(launcher: LauncherHost) {
        val context = launcher.context
        launcher.dialogManager.show { builder ->
            builder.title = context.getText(R.string.launcher_options)
            builder.setButtons(context.getText(R.string.launcher_options_settings), null, null) { _, _ ->
                launcher.scrollActions.dispatch(ScrollActionType.LAUNCH_SETTINGS)
            }
            builder.setPositiveButton(context.getText(R.string.launcher_options_wallpaper)) { _, _ ->
                context.startActivity(
                    Intent.createChooser(Intent(Intent.ACTION_SET_WALLPAPER), context.getText(R.string.launcher_options_wallpaper))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            }
        }
    }
}
