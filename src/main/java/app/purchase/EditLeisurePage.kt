package app.purchase

import androidx.core.content.edit
import dralalio.launcher.core.LauncherHost

/**
 * The Pro page of FeaturesScreen's "Edit leisure": the apps of the home list as check rows, those stored as leisure
 * apps (pref LEISURE_APPS, flattened component names) checked; each change is stored at once. Back leads to the
 * launcher settings it was opened from.
 */
class EditLeisurePage(ln: LauncherHost) : BaseSetting(ln, ScreenType.LEISURE, storedItems(ln), true) {

    override fun filterItems(items: List<ItemInfo>): List<ItemInfo> = items.filterIsInstance<AppShortcut>()

    override fun saveItems(items: List<ItemInfo>) {
        host().preferences.edit { putStringSet(KEY_LEISURE_APPS, HashSet(toComponentNames(items))) }
    }

    override fun showSettings(): Boolean {
        host().scrollActions.dispatch(ScrollActionType.LAUNCH_SETTINGS)
        return true
    }

    companion object {
        const val KEY_LEISURE_APPS = "dralalio.launcher.key.LEISURE_APPS"

        private fun storedItems(ln: LauncherHost): List<ItemInfo> {
            val names = ln.preferences.getStringSet(KEY_LEISURE_APPS, null) ?: return emptyList()
            return ln.itemModel.getItems().filter { toComponentNames(listOf(it)).firstOrNull() in names }
        }
    }
}
