/*
 * Fills a confirm dialog whose message names a helper site and the app, followed by a note in
 * parentheses. Its positive button opens the URL from ManufacturerUrl.buildUrl in a custom tab.
 */
package dralalio.launcher.lock_screen

import android.content.Context
import dralalio.launcher.R
import dralalio.launcher.dialog.ConfirmDialog
import dralalio.launcher.notification.NotificationDialogFactory
import dralalio.launcher.util.UrlUtil

internal class DontKillMyAppDialog(private val context: Context) :
    (ConfirmDialog.Builder) -> Unit {

    override fun invoke(k: ConfirmDialog.Builder) {
        k.setTitleRes(R.string.dkma_title)
        // Built once while the dialog is set up, so the click handler opens this value rather than
        // rebuilding it.
        val url = NotificationDialogFactory.ManufacturerUrl.buildUrl()
        val appName = context.getString(R.string.app_name)
        // The site name and app name are format arguments of dkma_site; the note follows on a new
        // line.
        k.setMessage(
            StringBuilder()
                .append(
                    context.getString(
                        R.string.dkma_site,
                        "dontkillmyapp.com",
                        appName
                    )
                )
                .append('\n').append('(').append(
                    context.getString(
                        R.string.dkma_note
                    )
                ).append(')')
        )
        k.setPositiveButtonRes(R.string.dkma_open) { _, _ ->
            UrlUtil.openInCustomTab(
                context,
                url
            )
        }
    }
}
