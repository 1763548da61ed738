package app.purchase

import dralalio.launcher.R
import dralalio.launcher.ui.HomeActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Edits the apps of a Tasker/Locale contextual [profile] (TaskerEditLambda, ProfilePicker's "new profile") on the
 * home list, as the launcher's other app pickers: the installed apps as check rows, those of [conditions] (the
 * profile's stored items) checked. Back stores the choice in the profile's feed and answers the plug-in host with the
 * profile's result (ContextualProfilesDialog.answer, the enabling action), as Locale plug-ins save on back.
 */
class ProfileEditScreen(
    activity: HomeActivity,
    private val profile: ContextualProfileEntry,
    conditions: List<ItemInfoId>
) : BaseSetting(activity.appComponent(), ScreenType.PROFILE_EDIT,
    activity.appComponent().itemModel.getItems().filter { it.itemInfoId in conditions }, false) {

    override fun filterItems(items: List<ItemInfo>): List<ItemInfo> = items.filterIsInstance<AppShortcut>()

    override fun getSummary(): HeaderState = HeaderState(context.getString(R.string.contextual_profile_edit_title), maxLines = 1)

    override fun onBackPressed(): Boolean {
        val chosen = visibleItems.filterIsInstance<AppShortcut>()
        val manager = launcher.localePlugin
        launcher.launch {
            withContext(Dispatchers.IO) {
                manager.updateComponents(profile, chosen)
                manager.saveProfile(profile)
            }
            ContextualProfilesDialog.answer(launcher, ContextualProfilesDialog.ProfileItem(ContextualProfilesManager.format(chosen), profile), true)
        }
        return super.onBackPressed()
    }
}
