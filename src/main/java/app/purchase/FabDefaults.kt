package app.purchase

import androidx.core.content.edit

/**
 * Stores the floating button's first tap action when none is stored: the Google search app's item when it is
 * installed, so the button runs its search and shows its icon.
 */
fun HomeScreen.seedFabDefaults() {
    if (host.preferences.contains("dralalio.launcher.key.FAB_TAP_ACTION")) return
    val search = host.itemModel.getItems().firstOrNull {
        it.packageName == "com.google.android.googlequicksearchbox" || it.packageName == "com.google.android.apps.searchlite"
    } ?: return
    host.preferences.edit { putInt("dralalio.launcher.key.FAB_TAP_ACTION", search.itemInfoId.packedValue) }
}
