package dralalio.launcher.sesame

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Process
import android.view.View
import app.purchase.ErrorReporter
import app.purchase.IntegrationState
import app.purchase.ItemInfoId
import app.purchase.ScreenItem
import app.purchase.ScrollItemListener
import app.purchase.SesameIntegration
import app.purchase.ShortcutHost
import common.AppInfo
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.scrollbar.NotificationItem
import dralalio.launcher.shortcut.Shortcut
import ninja.sesame.lib.bridge.v1.SesameShortcut
import ninja.sesame.lib.bridge.v1.ShortcutAction

/** A Sesame shortcut as an item (pinnable through the shortcut manager). */
typealias SesameItem = SesameEntry

/**
 * The shortcut manager's side of the Sesame integration (SesameIntegration's job): the Sesame shortcuts while the
 * Sesame app is connected, the app shortcut behind a Sesame deep link, and the start of a stored Sesame shortcut.
 */
class SesameManager(private val host: LauncherHost) {

    fun isEnabled(): Boolean = SesameIntegration.isConnected() && IntegrationState.enabled

    /** Every Sesame shortcut (deep links and contacts), as items. */
    fun shortcutItems(): List<ScreenItem> = SesameIntegration.getPackageShortcuts(null, false, Int.MAX_VALUE).map { SesameEntry(host, it) }

    /** The Sesame shortcuts into the activity [component]. */
    fun shortcutsFor(component: ComponentName): List<ScreenItem> =
        SesameIntegration.getActivityShortcuts(component, false, Int.MAX_VALUE).map { SesameEntry(host, it) }

    /** The app shortcut a Sesame deep link stands for, if the app publishes it. */
    fun findShortcut(shortcutHost: ShortcutHost, shortcut: SesameShortcut): Shortcut? {
        val info = SesameIntegration.getShortcutInfo(host.context, shortcut) ?: return null
        return shortcutHost.getShortcut(info.`package`, info.userHandle, info.id)
    }

    /** The intent of [shortcut]'s main action. */
    fun createIntent(shortcut: SesameShortcut): Intent = Intent(shortcut.actions.first().intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

    /** Redraws the stored icon of each stored Sesame shortcut that starts [shortcut]'s main action. */
    fun updateShortcut(shortcut: SesameShortcut) {
        val intent = shortcut.actions.firstOrNull()?.intent?.toUri(0) ?: return
        val dao = host.database.shortcutDao()
        dao.getAll().filter { it.priority == 2 && it.longLabel == intent }.forEach {
            it.iconBytes = null
            dralalio.launcher.shortcut.ShortcutEntityFactory(host).loadIcon(it, null)
            dao.update(it)
        }
    }

    /** Starts the stored intent of a Sesame shortcut (type 2) the user tapped: through Sesame, or itself without it. */
    fun onInstallResult(data: Intent) {
        if (SesameIntegration.relayShortcut(host.context, ShortcutAction().apply { intent = data })) return
        try {
            host.context.startActivity(Intent(data).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: ActivityNotFoundException) {
            ErrorReporter.showActivityNotFound(host.context)
        } catch (e: SecurityException) {
            ErrorReporter.showActivityNotFound(host.context)
        }
    }
}

/** One action of a Sesame shortcut, as an item of the shortcut's popup: opening it starts the action. */
class SesameActionItem(launcher: LauncherHost, private val sesameShortcut: SesameShortcut, private val shortcutAction: ShortcutAction) : ScreenItem(
    launcher,
    AppInfo(launcher, ComponentName(sesameShortcut.packageName, ""), Process.myUserHandle()),
    ItemInfoId(0, SesameEntry.ITEM_TYPE)
) {
    init {
        val label = sesameShortcut.plainLabel ?: sesameShortcut.packageName
        bindData(0, label, label, null, 0, NotificationItem.emptySection, 0, 0)
    }

    fun shortcut(): SesameShortcut = sesameShortcut

    fun action(): ShortcutAction = shortcutAction

    override fun loadIcon(): Drawable? = SesameEntry(launcher, sesameShortcut).loadIcon()

    override fun open(host: LauncherHost, view: View?, listener: ScrollItemListener?, options: Bundle?) {
        if (SesameIntegration.relayShortcut(context, shortcutAction)) openWithDefaults(host, listener)
        else ErrorReporter.showActivityNotFound(context)
    }
}
