package dralalio.launcher.shortcut

import android.content.ComponentName
import android.content.pm.ActivityInfo
import android.content.pm.LauncherActivityInfo
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Process
import android.view.View
import app.purchase.ItemInfoId
import app.purchase.ScrollItemListener
import common.AppInfo
import dralalio.launcher.core.AppContext
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.icon.IconLoader2
import dralalio.launcher.scrollbar.NotificationItem

/**
 * The entries of the "create a shortcut" lists (ShortcutHost.getShortcutItems): an app's shortcut-config activity.
 * Opening one has the shortcut manager start that activity for a result (request [REQUEST_CREATE_SHORTCUT]) and pin the
 * result as a shortcut.
 */
object ShortcutModels {
    /** Request code of the shortcut-config activities (their result is a PinItemRequest or a legacy shortcut intent). */
    const val REQUEST_CREATE_SHORTCUT = 5402

    /** Item type of config-shortcut entries (apps 0, widgets 1, shortcuts 2, actions 6); never persisted. */
    const val ITEM_TYPE = 5

    /** A shortcut-config activity from LauncherApps (API 26+, any user profile). */
    class ActivityShortcut(launcher: AppContext, val info: LauncherActivityInfo, index: Int, private val iconLoader: IconLoader2) :
        ShortcutConfigInfo(launcher, AppInfo(launcher, info.componentName, info.user), ItemInfoId(index, ITEM_TYPE)), ShortcutConfigInfo.HostBacked {

        init {
            val label = info.label.toString()
            bindData(index, label, label, null, index, NotificationItem.emptySection, 0, 0)
        }

        override fun activityInfo(): LauncherActivityInfo = info

        override fun loadIcon(): Drawable? = iconLoader.getBadgedDrawable(info.getIcon(0), info.user)

        override fun open(host: LauncherHost, view: View?, listener: ScrollItemListener?, options: Bundle?) {
            host.getShortcutManager().pinItem(this)
            openWithDefaults(host, listener)
        }
    }

    /** A legacy ACTION_CREATE_SHORTCUT activity of the launcher's own user (before API 26). */
    class ResolvedShortcut(launcher: AppContext, val info: ActivityInfo, private val pm: PackageManager, index: Int, private val iconLoader: IconLoader2) :
        ShortcutConfigInfo(launcher, AppInfo(launcher, ComponentName(info.packageName, info.name), Process.myUserHandle()), ItemInfoId(index, ITEM_TYPE)) {

        init {
            val label = info.loadLabel(pm).toString()
            bindData(index, label, label, null, index, NotificationItem.emptySection, 0, 0)
        }

        override fun loadIcon(): Drawable? = iconLoader.getBadgedDrawable(info.loadIcon(pm), Process.myUserHandle())

        override fun open(host: LauncherHost, view: View?, listener: ScrollItemListener?, options: Bundle?) {
            host.getShortcutManager().pinItem(this)
            openWithDefaults(host, listener)
        }
    }
}
