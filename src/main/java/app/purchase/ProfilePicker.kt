package app.purchase

import dralalio.launcher.ui.HomeActivity

/**
 * The Tasker/Locale profile picker (TaskerEditLambda): lists the stored profiles, each described by its first apps,
 * and "new profile" when the edit may create one, in a [ContextualProfilesDialog]. Picking a profile hands the plug-in
 * host its result bundle (`uuid`, `enable`, `components`: ContextualProfilesDialog.answer); "new profile" opens [ProfileEditScreen]; a profile's delete
 * button removes it.
 */
object ProfilePicker {

    class ProfileEntry(val description: String, val profile: ContextualProfileEntry)

    object AddEntry

    /** Shows [entries] in a [ContextualProfilesDialog], whose results enable the picked profile when [allowNew]. */
    class Popup(activity: HomeActivity, private val allowNew: Boolean, private val entries: List<Any>) {
        private val launcher = activity.appComponent()

        fun show() {
            val items = entries.map {
                if (it is ProfileEntry) ContextualProfilesDialog.ProfileItem(it.description, it.profile) else ContextualProfilesDialog.AddItem
            }
            ContextualProfilesDialog.DialogParams(launcher, allowNew, items)
        }
    }
}
