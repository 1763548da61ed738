package dralalio.launcher.icon

import app.purchase.ItemInfo
import kotlinx.coroutines.CoroutineScope

/** Loads the items the Dots preview cycles through: the launcher's own entry first, then the apps. */
internal class ItemInfoListLoader(private val parent: PickerTask) : suspend (CoroutineScope) -> List<ItemInfo> {
    override suspend fun invoke(scope: CoroutineScope): List<ItemInfo> {
        val apps = parent.activity.itemModel.getItems().toList<ItemInfo>()
        // If no entry matches, the list keeps its original order.
        val launcherShortcut = apps.firstOrNull { it.userHandle.packageName == parent.context.packageName }
        val result = ArrayList<ItemInfo>()
        if (launcherShortcut != null) {
            result.add(launcherShortcut)
        }
        // Identity check drops only the entry moved to the front; other items from the same
        // package keep their original order.
        result.addAll(apps.filter { it !== launcherShortcut })
        return result
    }
}
