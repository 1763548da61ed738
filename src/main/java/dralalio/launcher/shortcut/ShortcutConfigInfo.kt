package dralalio.launcher.shortcut

import android.content.pm.LauncherActivityInfo
import app.purchase.ItemInfoId
import app.purchase.ScreenItem
import common.AppInfo
import common.AppKey
import dralalio.launcher.core.AppContext

/**
 * An app's shortcut-config activity on the "create a shortcut" lists ([ShortcutModels]); the shortcut manager starts it
 * ([ShortcutManager.startConfigActivity]) and pins its result.
 */
abstract class ShortcutConfigInfo(launcher: AppContext, app: AppInfo, id: ItemInfoId) : ScreenItem(launcher, app, id) {

    /** One that LauncherApps lists (any user profile): started through the launcher's IntentSender. */
    interface HostBacked {
        fun activityInfo(): LauncherActivityInfo
    }

    fun userKey(): AppKey = AppKey(userHandle.packageName, userHandle.userHandle, userHandle.className)

    fun activity(): AppKey = userKey()
}
