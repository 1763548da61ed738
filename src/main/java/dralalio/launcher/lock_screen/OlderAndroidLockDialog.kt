package dralalio.launcher.lock_screen

import dralalio.launcher.dialog.SimpleDialog
import dralalio.launcher.util.BrowserUtil

internal object OlderAndroidLockDialog : (SimpleDialog.Builder) -> Unit {

    override fun invoke(k: SimpleDialog.Builder) {
        k.setTitle(2131821137)
        k.addHeader(2131821138)
        k.setNeutralButton(2131820656) { dialog, _ ->
            BrowserUtil.openInCustomTab(
                dialog.context, "https://help.app.example/article/73-lock-screen-on-older-android-versions"
            )
        }
        k.addButton()
    }
}
