/*
 * Fills a confirmation dialog for when no custom icon sets exist: a title, a message, and a
 * positive button that opens a store app search.
 */
package dralalio.launcher.icon

import android.net.Uri
import dralalio.launcher.R
import dralalio.launcher.dialog.ConfirmDialog
import dralalio.launcher.util.IntentLauncher

internal object ConfirmDialogSetup : Function1<ConfirmDialog.Builder, Unit> {

    override fun invoke(builder: ConfirmDialog.Builder) {
        builder.setTitleRes(R.string.no_custom_icon_sets_title)
        builder.setMessageRes(R.string.no_custom_icon_sets_message)
        builder.setPositiveButtonRes(R.string.no_custom_icon_sets_positive) { dialog, view ->
            val appName = dialog.activity.getString(R.string.title_personalization)
            // The app name is URL-encoded so that spaces and symbols survive in the market query
            // string.
            IntentLauncher.openUrl(dialog.activity, "market://search?q=${Uri.encode(appName)}&c=apps", view)
        }
    }

}
