package app.purchase

import android.widget.Toast
import dralalio.launcher.ui.HomeActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Handles a Tasker edit intent. With edit data present, the matching profile is opened directly;
 * otherwise the user picks a profile from a list.
 */
class TaskerEditLambda(
    private val manager: ContextualProfilesManager,
    private val allowNew: Boolean,
    private val editData: ContextualProfilesManager.TaskerEditData?,
    private val activity: HomeActivity,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (!allowNew || editData == null) {
            val profileItems = withContext(Dispatchers.IO) {
                try {
                    val entries = manager.database.getProfiles().mapNotNullTo(ArrayList<Any>()) { profile ->
                        val items = manager.database.getProfileItems(profile.id, 2)
                        if (items.isNotEmpty()) {
                            // Describe the profile by its first three items plus the remaining count
                            val names = items.asSequence()
                                .map(ItemInfoFunction(manager.activity.itemInfoProvider))
                                .take(3)
                                .toList()
                            val description = ContextualProfilesManager.formatItemNames(names, items.size - 3)
                            ProfilePicker.ProfileEntry(description, profile)
                        } else {
                            null
                        }
                    }
                    if (allowNew) {
                        entries.add(ProfilePicker.AddEntry)
                    }
                    entries
                } catch (e: Exception) {
                    e.logError()
                    emptyList<Any>()
                }
            }

            if (profileItems.isNotEmpty()) {
                manager.screenStack.showScreen(ProfilesScreen(manager.activity))
                ProfilePicker.Popup(manager.activity, allowNew, profileItems)
            } else {
                Toast.makeText(activity, 2131821199, Toast.LENGTH_SHORT).show()
                manager.cancelTaskerEdit()
            }
            return
        }

        val (profile, conditions) = withContext(Dispatchers.IO, HandleTaskerEditContinuation(this))
        manager.activity.screenStack.showScreen(ProfileEditScreen(manager.activity, profile, conditions))
    }
}
