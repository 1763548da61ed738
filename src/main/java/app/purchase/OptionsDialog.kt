package app.purchase

import android.content.Intent
import dralalio.launcher.R
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.settings.SettingsActivity

/** The launcher options a long press on the floating button shows: the launcher settings or the wallpaper picker. */
object OptionsDialog {
    fun show(launcher: LauncherHost) {
        val context = launcher.context
        launcher.dialogManager.show { builder ->
            builder.title = context.getText(R.string.launcher_options)
            builder.setButtons(context.getText(R.string.launcher_options_settings), null, null) { _, _ ->
                context.startActivity(Intent(context, SettingsActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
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
