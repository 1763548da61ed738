package dralalio.launcher.sesame

import android.content.ComponentName
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Process
import android.view.View
import app.purchase.ErrorToasts
import app.purchase.ItemInfoId
import app.purchase.ScreenItem
import app.purchase.ScrollItemListener
import app.purchase.SesameIntegration
import common.AppInfo
import common.ResourceHelper
import dralalio.launcher.R
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.scrollbar.NotificationItem
import ninja.sesame.lib.bridge.v1.SesameShortcut

/** The name the hint rows use for a Sesame result. */
typealias SesameInfo = SesameEntry

/**
 * A shortcut the Sesame app found for a search (an app, a deep link, a quick search), as an item of the search
 * results. It belongs to the app [shortcut] points at; it is not stored (item type [ITEM_TYPE]).
 */
class SesameEntry(launcher: LauncherHost, val shortcut: SesameShortcut) : ScreenItem(
    launcher,
    AppInfo(launcher, componentOf(shortcut), Process.myUserHandle()),
    ItemInfoId(idOf(shortcut), ITEM_TYPE)
) {
    init {
        val label = shortcut.plainLabel ?: shortcut.packageName
        bindData(idOf(shortcut), label, label, null, 0, NotificationItem.emptySection, 0, 0)
    }

    /** The app the shortcut opens in, shown under its title; none for the app itself. */
    fun summary(): CharSequence? = if (shortcut.type == "appComponent") null else userHandle.label

    /** The icon UriIconProvider draws, as for the Sesame shortcut pinned from it (ShortcutEntityFactory). */
    override fun loadIcon(): Drawable? = when (shortcut.type) {
        "quickSearch", "tempDeepLink", "suggestion" ->
            UriIconProvider.wrapIcon(launcher, ResourceHelper.drawable(context, R.drawable.notification_overlay)!!, shortcut.packageName)
        else -> UriIconProvider.getContactIcon(launcher, shortcut.iconUri, label, shortcut.packageName)
    }

    /** Has Sesame start the shortcut's main action (SesameIntegration.relayShortcut). */
    override fun open(host: LauncherHost, view: View?, listener: ScrollItemListener?, options: Bundle?) {
        val action = shortcut.actions.firstOrNull()
        if (action != null && SesameIntegration.relayShortcut(context, action)) openWithDefaults(host, listener)
        else ErrorToasts.showNotFound(context)
    }

    companion object {
        /** The item type of Sesame results (apps 0, widgets 1, shortcuts 2, built-in actions 6). */
        const val ITEM_TYPE = 4

        private fun componentOf(shortcut: SesameShortcut): ComponentName =
            shortcut.componentName?.let { ComponentName.unflattenFromString(it) }
                ?: ComponentName(shortcut.packageName, "")

        // Results are not stored: an id within the 16 bits of an item id, from what tells them apart
        private fun idOf(shortcut: SesameShortcut): Int =
            ((shortcut.packageName + shortcut.componentName + shortcut.plainLabel).hashCode() and 0x7FFF) + 1
    }
}
