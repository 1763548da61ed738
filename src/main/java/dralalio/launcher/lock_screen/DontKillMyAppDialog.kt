package dralalio.launcher.lock_screen

import android.content.Context
import dralalio.launcher.dialog.SimpleDialog
import dralalio.launcher.notification.NotificationDialogFactory
import dralalio.launcher.util.BrowserUtil

internal class DontKillMyAppDialog(private val context: Context) :
    (SimpleDialog.Builder) -> Unit {

    override fun invoke(k: SimpleDialog.Builder) {
        k.setTitle(2131820576)
        val url = NotificationDialogFactory.ManufacturerUrl.buildUrl()
        val appName = context.getString(2131820593)
        k.setMessage(
            StringBuilder()
                .append(
                    context.getString(
                        2131820760,
                        "dontkillmyapp.com",
                        appName
                    )
                )
                .append('\n').append('(').append(
                    context.getString(
                        2131820761
                    )
                ).append(')')
        )
        k.setNeutralButton(2131820757) { _, _ ->
            BrowserUtil.openInCustomTab(
                context,
                url
            )
        }
        k.addButton()
    }
}
