package app.purchase

import dralalio.launcher.core.LauncherHost

class MediaCategoryPage(ln: LauncherHost) : BaseSetting(ln, ScreenType.MEDIA,
    ln.settings.prefs.mediaFileClassification(), true) {

    // Keeps the shortcuts whose tag has bit 0x10 set; the passed list is not used.
    override fun filterItems(items: List<ItemInfo>): List<ItemInfo> {
        return host().itemModel.getItems()
            .filter { (it.fileTag and 0x10L) == 16L }
    }

    /**
     * Saves first, then reloads the item model so it reflects the new classification.
     */
    override fun saveItems(items: List<ItemInfo>) {
        host().settings.prefs.updateMediaFileClassification(items)
        host().itemModel.reload()
    }

    /**
     * The settings launch is dispatched as a scroll action.
     */
    override fun showSettings(): Boolean {
        host().scrollActions.dispatch(ScrollActionType.LAUNCH_SETTINGS)
        return true
    }
}
