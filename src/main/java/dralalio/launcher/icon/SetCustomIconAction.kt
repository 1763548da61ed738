/*
 * Applies or clears a custom icon for an app or shortcut entry, then publishes the change. All
 * database and icon work runs on the IO dispatcher and branches on the item's type. Each branch
 * rewrites the stored row and records it in one shared ShortcutChanges batch. When an icon was
 * chosen, it also submits that icon to the custom icon store. The batch is returned from the IO
 * block and committed only after that work has finished.
 */
package dralalio.launcher.icon

import dralalio.launcher.shortcut.ShortcutItem
import dralalio.launcher.shortcut.ShortcutsInitializer
import dralalio.launcher.util.Analytics
import dralalio.launcher.util.SwitchCaseException
import app.purchase.AppEntityInitializer
import app.purchase.AppShortcut
import app.purchase.ShortcutChanges
import app.purchase.ItemInfo
import android.content.pm.LauncherActivityInfo
import android.content.pm.LauncherApps
import android.os.Process
import common.logException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Stores [selected] as the icon of [item] (an app or a shortcut) and publishes the change.
 * A null [selected] removes the custom icon.
 */
internal class SetCustomIconAction(
        private val manager: IconPackPicker,
        private val selected: IconSelection?,
        private val item: ItemInfo
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The block's result is the ShortcutChanges batch, so the commit below runs only once
        // every write has completed.
        val result = withContext(Dispatchers.IO) {
            val usingExtra = ShortcutChanges(manager.host)
            val iconLoader = manager.host.database.customIconDao()
            // This is non-null only when the selection is an ItemChooserDialog with a titled
            // description. Icon-pack selections pass null here.
            val customIcon = (selected as? ItemChooserDialog)?.title?.description
            // When the picker has no icon pack package, the literal "~none~" is used as the
            // selection name in both submitIcon and fetchIcon.
            val selectionName = manager.picker.iconPackPackage ?: "~none~"
            when (item) {
                is AppShortcut -> {
                    val dao = manager.host.database.databaseAccess()
                    val initializer = AppEntityInitializer(manager.host)
                    val componentName = item.appInfo
                    val launcherActivityInfo = manager.host.launcherApps.getActivityInfo(componentName)
                    // If no launcher activity matches the component, the app branch does nothing.
                    // No row is written, and no error is raised.
                    launcherActivityInfo?.let {
                        try {
                            val dbEntry = dao.getById(item.itemInfoId.itemId)
                            if (dbEntry != null) {
                                initializer.updateApp(it, dbEntry, selected)
                                dao.updateEntry(dbEntry)
                                usingExtra.update(ShortcutChanges.AppEntry(item, dbEntry), false)

                                if (selected != null) {
                                    iconLoader.submitIcon(item.itemInfoId, selected.`package`, customIcon, dbEntry.icon, dbEntry.position, selectionName)
                                }
                            }
                        } catch (e: Exception) {
                            // Failures are logged and swallowed, so analytics and the commit below
                            // still run.
                            logException(e)
                        }
                    }
                }
                is ShortcutItem -> {
                    val dao = manager.host.database.shortcutDao()
                    val componentName = item.userHandle
                    val initializer = ShortcutsInitializer(manager.host)
                    try {
                        val dbItem = dao.getById(item.itemInfoId.itemId)

                        if (dbItem != null) {
                            // With an AppIcon, the icon comes from the icon pack's shortcut
                            // drawable. With an ItemChooserDialog, the chosen drawable is used
                            // directly. Any other selection, including null, gives a null icon.
                            val icon = if (selected is AppIcon) {
                                manager.picker.createIconPack(selected.`package`)?.getShortcutDrawable(dbItem)
                            } else if (selected is ItemChooserDialog) {
                                selected.getDrawable()
                            }
                            else null
                            val plexiIcon = icon?.let { initializer.iconFactory.createBitmapInfo(it, componentName.userHandle, false, true) }

                            initializer.applyIcon(dbItem, plexiIcon, manager.host.shortcutHost)
                            dao.update(dbItem)

                            usingExtra.update(ShortcutChanges.ShortcutEntry(item, dbItem), false)

                            // The icon is submitted only when a bitmap was actually produced. An
                            // icon pack with no drawable for this shortcut therefore stores
                            // nothing.
                            if (selected != null && plexiIcon != null) {
                                iconLoader.submitIcon(item.itemInfoId, selected.`package`, customIcon, plexiIcon.bytes, plexiIcon.dominantColor, selectionName)
                            }
                        }
                    } catch (e: Exception) {
                        logException(e)
                    }
                }
                else -> throw SwitchCaseException(item.toString())
            }

            // A removal calls fetchIcon for this item and selection name, instead of submitIcon.
            if (selected == null) {
                iconLoader.fetchIcon(item.itemInfoId, selectionName)
            }
            Analytics.logEvent(manager.context)
            usingExtra
        }
        result.commit()
    }
}

/** The launcher activity that [target] (an app's component and user) stands for; null when it is gone. */
private fun LauncherApps.getActivityInfo(target: app.purchase.ShortcutInfo): LauncherActivityInfo? =
        getActivityList(target.packageName(), target.userHandle() ?: Process.myUserHandle()).firstOrNull { it.componentName == target.componentName() }
