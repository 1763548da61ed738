/*
 * Responds to a Tasker edit request by opening either a profile editor or a profile picker.
 * Profile data is read on the IO dispatcher, and the UI is updated back on the caller's context.
 * When there is nothing to pick, it shows a toast and calls the manager's upgrade request.
 */
package app.purchase

import android.widget.Toast
import common.logError
import dralalio.launcher.ui.HomeActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Handles a Tasker edit intent. With edit data present, the matching profile is opened directly;
 * otherwise the user picks a profile from a list.
 */
class TaskerEditLambda(
    val manager: ContextualProfilesManager,
    private val allowNew: Boolean,
    val args: ContextualProfilesManager.TaskerEditArgs?,
    private val activity: HomeActivity,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The direct editor path needs both allowNew and args; if either is missing, the code
        // falls back to the picker.
        if (!allowNew || args == null) {
            val profileItems = withContext(Dispatchers.IO) {
                try {
                    val entries = manager.profileStore.getAllProfiles().mapNotNullTo(ArrayList<Any>()) { profile ->
                        val items = manager.profileStore.getFeedItems(profile.id, 2)
                        if (items.isNotEmpty()) {
                            // Describe the profile by its first three items plus the remaining count
                            val names = items.asSequence()
                                .mapNotNull { manager.launcher.itemModel.makeItem(it) }
                                .take(3)
                                .toList()
                            // With five items, up to three names are passed along with a remaining
                            // count of 2.
                            val description = ContextualProfilesManager.format(names, items.size - 3)
                            ProfilePicker.ProfileEntry(description, profile)
                        } else {
                            null
                        }
                    }
                    if (allowNew) {
                        // This entry is appended last, so unless loading fails, allowNew keeps the
                        // list non-empty and the picker is shown.
                        entries.add(ProfilePicker.AddEntry)
                    }
                    entries
                } catch (e: Exception) {
                    e.logError()
                    // Any failure yields an empty list, which leads to the toast and upgrade
                    // branch.
                    emptyList<Any>()
                }
            }

            if (profileItems.isNotEmpty()) {
                val picker = ProfilePicker.Popup(activity, allowNew, profileItems)
                picker.show()
            } else {
                Toast.makeText(activity, dralalio.launcher.R.string.contextual_profile_none, Toast.LENGTH_SHORT).show()
                manager.requestUpgrade()
            }
            return
        }

        // Loads the profile and its conditions off the main thread before switching to the edit
        // screen.
        val (profile, conditions) = withContext(Dispatchers.IO, HandleTaskerEditContinuation(this))
        activity.appComponent().homeController.switchScreen(ProfileEditScreen(activity, profile, conditions), true)
    }
}
