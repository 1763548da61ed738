/*
 * Stateless singleton that fills a confirm dialog about locking the screen on older Android, with
 * a help button opening an article in a custom tab.
 */
package dralalio.launcher.lock_screen

import dralalio.launcher.R
import dralalio.launcher.dialog.ConfirmDialog
import dralalio.launcher.util.UrlUtil

internal object OlderAndroidLockDialog : (ConfirmDialog.Builder) -> Unit {

    override fun invoke(k: ConfirmDialog.Builder) {
        k.setTitleRes(R.string.lock_screen_older_android_title)
        k.setMessageRes(R.string.lock_screen_older_android_header)
        // The clicked view supplies the Context because the object holds none.
        k.setPositiveButtonRes(R.string.lock_screen_older_android_help) { _, view ->
            UrlUtil.openInCustomTab(
                view.context, "https://help.app.example/article/73-lock-screen-on-older-android-versions"
            )
        }
    }
}
