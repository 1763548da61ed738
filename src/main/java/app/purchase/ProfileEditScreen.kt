package app.purchase

import android.app.AlertDialog
import dralalio.launcher.R
import dralalio.launcher.ui.HomeActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Edits the apps of a Tasker/Locale contextual [profile] (TaskerEditLambda, ProfilePicker's "new profile"): the
 * installed apps, with those of [conditions] (the profile's stored items) checked. Saving stores the choice in the
 * profile's feed and hands the plug-in host the result bundle of the (enabling) action; cancelling answers with none.
 */
class ProfileEditScreen(
    private val activity: HomeActivity,
    private val profile: ContextualProfileEntry,
    conditions: List<ItemInfoId>
) {
    private val launcher = activity.appComponent()
    private val manager = launcher.localePlugin
    private val apps: List<AppShortcut> = launcher.itemModel.getItems().sortedBy { it.label }
    private val checked = BooleanArray(apps.size) { apps[it].itemInfoId in conditions }

    fun show() {
        var saved = false
        AlertDialog.Builder(activity)
            .setTitle(R.string.contextual_profile_edit_title)
            .setMultiChoiceItems(apps.map { it.label }.toTypedArray(), checked) { _, which, isChecked ->
                checked[which] = isChecked
            }
            .setPositiveButton(android.R.string.ok) { _, _ ->
                saved = true
                val chosen = apps.filterIndexed { index, _ -> checked[index] }
                launcher.launch {
                    withContext(Dispatchers.IO) {
                        manager.updateComponents(profile, chosen)
                        manager.saveProfile(profile)
                    }
                    launcher.homeController.getListeners()
                        .add(ProfilePicker.result(profile, ContextualProfilesManager.format(chosen), true, chosen))
                }
            }
            .setNegativeButton(android.R.string.cancel, null)
            .setOnDismissListener { if (!saved) manager.requestUpgrade() }
            .show()
    }
}
