package dralalio.launcher.icon

import android.net.Uri
import dralalio.launcher.R
import dralalio.launcher.dialog.LauncherDialog
import dralalio.launcher.util.IntentLauncher

internal object ConfirmDialogSetup : Function1<LauncherDialog.Builder, Unit> {

    override fun invoke(builder: LauncherDialog.Builder) {
        builder.setTitleRes(2131820769)
        builder.setMessage(R.string.no_custom_icon_sets_message)
        builder.setNegativeButton(R.string.no_custom_icon_sets_positive) { dialog, view ->
            val appName = dialog.owner.context.getString(R.string.title_personalization)
            IntentLauncher.openUrl(dialog.host, "market://search?q=${Uri.encode(appName)}&c=apps", view)
        }
        builder.show()
    }

}
