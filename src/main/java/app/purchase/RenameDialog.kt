package app.purchase

import android.content.pm.LauncherActivityInfo
import android.os.Process
import dralalio.launcher.core.LauncherHost
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Gives the app [item] the label [title] (null: its own label again) in the App table through
 * [AppEntityInitializer.setLabel]; then the lists show the new label.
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
        val info = activityOf(host, item) ?: return changes
        AppEntityInitializer(host).setLabel(info, row, title)
        access.updateEntry(row)
        changes.update(ShortcutChanges.AppEntry(item, row), true)
        return changes
    }

    companion object {
        /** The label [item] has of its own: its activity's label (the hint of the title field). */
        fun lookupHint(host: LauncherHost, item: ScreenItem): String {
            if (item !is AppShortcut) return item.label
            return activityOf(host, item)?.label?.toString() ?: item.label
        }

        private fun activityOf(host: LauncherHost, item: AppShortcut): LauncherActivityInfo? {
            val info = item.appInfo
            return host.launcherApps.getActivityList(info.packageName(), info.userHandle() ?: Process.myUserHandle())
                .firstOrNull { it.componentName.className == info.className() }
        }
    }
}
