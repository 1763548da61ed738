package app.purchase

import android.app.AlertDialog
import android.os.Bundle
import dralalio.launcher.R
import dralalio.launcher.ui.HomeActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The Tasker/Locale profile picker (TaskerEditLambda): lists the stored profiles, each described by its first apps,
 * and "new profile" when the edit may create one. Picking a profile hands the plug-in host its result bundle
 * (`uuid`, `enable`, `components`, as ContextualProfilesDialog does); "new profile" opens [ProfileEditScreen];
 * cancelling answers the host with no result.
 */
object ProfilePicker {

    class ProfileEntry(val description: String, val profile: ContextualProfileEntry)

    object AddEntry

    class Popup(private val activity: HomeActivity, private val allowNew: Boolean, private val entries: List<Any>) {
        private val launcher = activity.appComponent()
        private val manager = launcher.localePlugin

        fun show() {
            val labels = entries.map {
                if (it is ProfileEntry) it.description else activity.getString(R.string.contextual_profile_new)
            }.toTypedArray()
            var picked = false
            AlertDialog.Builder(activity)
                .setItems(labels) { _, which ->
                    picked = true
                    when (val entry = entries[which]) {
                        is ProfileEntry -> launcher.launch {
                            val items = withContext(Dispatchers.IO) {
                                manager.profileStore.getFeedItems(entry.profile.id, 2).mapNotNull { launcher.itemModel.makeItem(it) }
                            }
                            launcher.homeController.getListeners().add(result(entry.profile, entry.description, allowNew, items))
                        }
                        else -> launcher.launch {
                            val profile = withContext(Dispatchers.IO) { manager.createNewProfile() }
                            ProfileEditScreen(activity, profile, emptyList()).show()
                        }
                    }
                }
                .setOnDismissListener { if (!picked) manager.requestUpgrade() }
                .show()
        }
    }

    /** The Locale result for [profile]: its uuid, whether the action enables it, and the components of its apps. */
    fun result(profile: ContextualProfileEntry, title: String, enable: Boolean, items: List<ItemInfo>): LocalePluginResult {
        val bundle = Bundle().apply {
            putString("uuid", profile.uuid)
            putBoolean("enable", enable)
            putStringArrayList("components", items.mapNotNullTo(ArrayList()) {
                (it as? AppShortcut)?.appInfo?.let { app -> "${app.packageName()}/${app.className()}" }
            })
        }
        return LocalePluginResult(title, bundle)
    }
}
