package dralalio.launcher.icon

import app.purchase.CollectionUtils
import app.purchase.IntUtils
import app.purchase.ItemInfo
import app.purchase.ItemKinds
import kotlinx.coroutines.CoroutineScope

internal class ItemInfoListLoader(private val parent: PreviewDotsListAction) : suspend (CoroutineScope) -> List<ItemInfo> {
    override suspend fun invoke(scope: CoroutineScope): List<ItemInfo> {
        val launcherInfo = parent.presenter.dialogManager.dataStore.database.findByKeys(ItemKinds.component.packageName, ItemKinds.component.className, parent.presenter.dialogManager.userHandle.userId)
        val workspaceId = if (launcherInfo != null) IntUtils.parseIntOrNull(launcherInfo.category) else null
        val launcherShortcut = if (launcherInfo != null && workspaceId != null)
            parent.presenter.dialogManager.shortcuts.getShortcut(workspaceId)
        else
            null
        val result = ArrayList<ItemInfo>()
        if (launcherShortcut != null) {
            result.add(launcherShortcut)
        }
        result.addAll(CollectionUtils.toList(parent.content.builder.pickerTask.activity.picker.model.apps))
        return result
    }
}
