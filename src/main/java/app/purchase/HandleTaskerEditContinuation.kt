/*
 * Runs the lookup step of a Tasker edit as a suspend function value. It takes the manager and
 * parsed arguments held by a TaskerEditLambda and returns the profile paired with its feed items
 * of type 2, the same type the manager reads elsewhere.
 */
package app.purchase

import kotlinx.coroutines.CoroutineScope

// Looks up the edited profile, creating it with the intent's components when missing
internal class HandleTaskerEditContinuation(private val editLambda: TaskerEditLambda) :
    suspend (CoroutineScope) -> Pair<ContextualProfileEntry, List<ItemInfoId>> {

    override suspend fun invoke(scope: CoroutineScope): Pair<ContextualProfileEntry, List<ItemInfoId>> {
        val manager = editLambda.manager
        val args = editLambda.args!!
        var profile = manager.findProfile(args.profileUuid)
        if (profile == null) {
            profile = manager.createProfileVariant(args.profileUuid)
            manager.updateComponents(profile, manager.resolveComponents(args.components))
        }
        return profile to manager.profileStore.getFeedItems(profile.id, 2)
    }
}
