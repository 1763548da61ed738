package app.purchase

import android.content.pm.LauncherApps
import android.os.Process
import dralalio.launcher.core.LauncherHost
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Gives the app [item] the label [title] (null: its own label again) in the App table, flag 0x20 keeping a custom
 * label through updates; then the lists show the new label.
 */
class RenameDialog(private val host: LauncherHost, private val item: ScreenItem, private val title: String?) {
    init {
        host.launch {
            withContext(Dispatchers.IO) { rename() }.commit()
        }
    }

    private fun rename(): ShortcutChanges {
        if (item !is AppShortcut) throw UnsupportedOperationException("only apps are renamed: $item")
        val changes = ShortcutChanges(host)
        val access = host.database.databaseAccess()
        val row = access.getById(item.itemInfoId.itemId) ?: return changes
        val label = title ?: lookupHint(host, item)
        row.subtitle = label
        row.title = host.labelCache.normalize(label)
        row.launches = if (title != null) row.launches or 0x20 else row.launches and 0x20.inv()
        access.insertEntry(row)
        changes.update(ShortcutChanges.AppEntry(item, row), true)
        return changes
    }

    companion object {
        /** The label [item] has of its own: its activity's label (the hint of the title field). */
        fun lookupHint(host: LauncherHost, item: ScreenItem): String {
            if (item !is AppShortcut) return item.label
            val launcherApps = host.context.getSystemService(LauncherApps::class.java)
            val info = item.appInfo
            return launcherApps.getActivityList(info.packageName(), info.userHandle() ?: Process.myUserHandle())
                .firstOrNull { it.componentName.className == info.className() }?.label?.toString() ?: item.label
        }
    }
}
