/*
 * Tracks contextual profiles through the database's feed DAO and keeps the home screen following
 * whichever profile is active. Three listener entries are registered at construction, one per
 * automation app package, and they refresh the home controller when an app appears or when the
 * last of them goes away. Edit intents go through handleTaskerEditIntent, which checks the target
 * activity, the apps' presence and a permission-manager entry before launching TaskerEditLambda.
 * Fire intents go through fireSetting, which sets or clears the lowest flag bit. Construction,
 * fireSetting and deleteProfile all finish in loadActiveItems, which sets activeItems and reloads
 * the home items.
 */
package app.purchase

import android.content.ComponentName
import android.content.Intent
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import dralalio.launcher.R
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.ui.HomeActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.UUID

class ContextualProfilesManager(val launcher: LauncherHost) {

    internal val eventHandler = launcher.homeController
    /**
     * This is a getter, so every use calls launcher.database.feedDao() again rather than holding
     * one DAO.
     */
    internal val profileStore get() = launcher.database.feedDao()

    /**
     * setNotified refreshes home at once. clearNotified refreshes only when none of the three
     * watched apps is still notified, so removing one of several leaves home untouched.
     */
    private val taskerPlugin = object : AppManager.AppEntry("net.dinglisch.android.taskerm") {
        override fun setNotified() {
            super.setNotified()
            launcher.homeController.refresh()
        }

        override fun clearNotified() {
            super.clearNotified()
            // This is read after super.clearNotified, so this entry already counts as not
            // notified.
            if (!isAnyPluginInstalled) {
                launcher.homeController.refresh()
            }
        }
    }

    /**
     * Same pattern as taskerPlugin, for this package.
     */
    private val automatePlugin = object : AppManager.AppEntry("com.llamalab.automate") {
        override fun setNotified() {
            super.setNotified()
            launcher.homeController.refresh()
        }

        override fun clearNotified() {
            super.clearNotified()
            if (!isAnyPluginInstalled) {
                launcher.homeController.refresh()
            }
        }
    }

    /**
     * Same pattern as taskerPlugin, for this package.
     */
    private val macroDroidPlugin = object : AppManager.AppEntry("com.arlosoft.macrodroid") {
        override fun setNotified() {
            super.setNotified()
            launcher.homeController.refresh()
        }

        override fun clearNotified() {
            super.clearNotified()
            if (!isAnyPluginInstalled) {
                launcher.homeController.refresh()
            }
        }
    }

    init {
        launcher.appManager.addAppInstalledListener(taskerPlugin)
        launcher.appManager.addAppInstalledListener(automatePlugin)
        launcher.appManager.addAppInstalledListener(macroDroidPlugin)
        // loadActiveItems suspends, so the first load runs inside launcher.launch after all three
        // listeners are registered.
        launcher.launch { loadActiveItems() }
    }

    private fun createProfile(uuid: String): ContextualProfileEntry {
        // The first argument fills the feedType slot and flags start at 0. The fourth argument is
        // the creation time, and the last is the timestamp that fireSetting later sets to now. The
        // row id returned by insertProfile is narrowed to Int and written into rowId.
        val entry = ContextualProfileEntry(0, uuid, 0, System.currentTimeMillis(), 0L)
        entry.rowId = profileStore.insertProfile(entry).toInt()
        return entry
    }

    internal fun requestUpgrade() {
        // Each call appends a new LocalePluginResult, even when one is already in the list.
        eventHandler.getListeners().add(LocalePluginResult())
    }

    class TaskerEditArgs(
        val profileUuid: String,
        val enable: Boolean,
        val components: List<ComponentName>
    ) {
        companion object {
            fun parse(intent: Intent): TaskerEditArgs? {
                // Returns null unless the Locale bundle, a "uuid" string and an "enable" key are
                // all present. A missing component list becomes empty, and entries that
                // unflattenFromString cannot parse are dropped. For example, ["com.a/.Main",
                // "bad"] yields only com.a/com.a.Main.
                val args = intent.extras?.getBundle("com.twofortyfouram.locale.intent.extra.BUNDLE")
                val uuid = args?.getString("uuid")
                // "enable" is checked explicitly because getBoolean reads a missing key as false,
                // which would silently mean disable.
                if (args != null && uuid != null && args.containsKey("enable")) {
                    return TaskerEditArgs(
                        uuid,
                        args.getBoolean("enable"),
                        args.getStringArrayList("components")?.map {
                            ComponentName.unflattenFromString(it)
                        }?.filterNotNull() ?: emptyList()
                    )
                }
                return null
            }
        }
    }

    // Falls back to a random UUID when the given one is not a valid UUID
    fun createProfileVariant(uuid: String): ContextualProfileEntry {
        // fromString only validates the value. The caller's string is stored as given, and input
        // such as "abc" gets a random UUID instead.
        return try {
            UUID.fromString(uuid)
            createProfile(uuid)
        } catch (e: IllegalArgumentException) {
            createNewProfile()
        }
    }

    fun saveProfile(profile: ContextualProfileEntry) {
        profileStore.insertProfile(profile)
        // These updates address the row by profile.id, so they follow the insert.
        profileStore.updateFlags(profile.id, 2)
        profileStore.updateEntry(profile.id, System.currentTimeMillis())
    }

    fun findProfile(uuid: String): ContextualProfileEntry? {
        return profileStore.getProfile(uuid)
    }

    fun createNewProfile(): ContextualProfileEntry {
        return createProfile(UUID.randomUUID().toString())
    }

    fun updateComponents(profile: ContextualProfileEntry, items: List<AppShortcut>) {
        // Feed type 2 is the same value that getFeedItems and deleteFeedItem pass, so these items
        // are the ones they read and delete.
        profileStore.upsertItems(profile.id, 2, items)
    }

    val isAnyPluginInstalled: Boolean
        get() = taskerPlugin.isNotified() || automatePlugin.isNotified() || macroDroidPlugin.isNotified()

    fun resolveComponents(componentNames: List<ComponentName>): List<AppShortcut> {
        // Each component is matched by package, class and the current user serial. Unmatched
        // components are dropped, so the result can be shorter than the input but keeps its order.
        val updTime = launcher.userInfo.currentSerial()
        return componentNames.mapNotNull {
            launcher.database.databaseAccess().countByKeys(it.packageName, it.className, updTime)
                ?.let { id -> launcher.itemModel.itemAt(id) }
        }
    }

    fun handleTaskerEditIntent(activity: HomeActivity) {
        val intent = activity.intent
        // The enable or disable mode comes only from which edit activity the intent targets.
        val enabled = when (intent.component?.className) {
            "dralalio.launcher.contextual.tasker.DisableProfileEditActivity" -> false
            "dralalio.launcher.contextual.tasker.EnableProfileEditActivity" -> true
            else -> {
                Toast.makeText(activity, R.string.contextual_profile_tasker_error_parameters, Toast.LENGTH_SHORT).show()
                requestUpgrade()
                return
            }
        }
        // The checks run in order: activity class, then any watched app notified, then the
        // permission manager's tasker entry. Each failure shows a toast, calls requestUpgrade and
        // returns.
        if (!isAnyPluginInstalled) {
            Toast.makeText(activity, R.string.contextual_profile_tasker_not_installed, Toast.LENGTH_SHORT).show()
            requestUpgrade()
            return
        }
        if (!launcher.permissionManager.tasker.isInstalled) {
            Toast.makeText(activity, activity.getString(R.string.contextual_profile_tasker_require_patch), Toast.LENGTH_SHORT).show()
            requestUpgrade()
            return
        }
        val args = TaskerEditArgs.parse(intent)
        // A null args means there is no bundle yet. Otherwise a bundle whose enable disagrees with
        // the activity throws IllegalArgumentException, for example enable=false sent to
        // EnableProfileEditActivity.
        require(args == null || args.enable == enabled) { "State mismatch" }
        // lifecycleScope cancels this work when the activity is destroyed.
        activity.lifecycleScope.launch(block = TaskerEditLambda(this, enabled, args, activity))
    }

    /** Deletes [profile]: its row of the ContextualProfile table and its items in the Feed table; home follows. */
    fun deleteProfile(profile: ContextualProfileEntry) {
        // Items are deleted by row id and the profile by uuid. The reload follows because the
        // deleted profile may have been the active one.
        profileStore.deleteFeedItem(profile.id, 2)
        profileStore.deleteProfile(profile.uuid)
        launcher.launch { loadActiveItems() }
    }

    /** Creates a profile with a new uuid (ContextualProfilesDialog's "add profile"). */
    fun newProfile(): ContextualProfileEntry = createNewProfile()

    /** The items of the profile [id] and the components of its apps, as its Locale result names them. */
    fun forTitle(id: Int): ProfileFeed {
        val items = profileStore.getFeedItems(id, 2)
        val components = items.mapNotNull { (launcher.itemModel.makeItem(it) as? AppShortcut)?.appInfo }
            .map { "${it.packageName()}/${it.className()}" }
        return ProfileFeed(items, components)
    }

    /** The items of the active profile (the one triggered last), which the home screen shows; null: none is active. */
    @Volatile
    var activeItems: List<ItemInfoId>? = null
        private set

    /**
     * Applies a Locale/Tasker FIRE_SETTING [intent] (the bundle of [TaskerEditArgs]): enables or disables its
     * profile, first creating it with the bundle's components when it is missing; the home screen then follows the
     * items of the active profile.
     */
    fun fireSetting(intent: Intent) {
        // Intents that fail to parse are ignored without feedback.
        val args = TaskerEditArgs.parse(intent) ?: return
        launcher.launch {
            withContext(Dispatchers.IO) {
                val profile = findProfile(args.profileUuid)
                    ?: createProfileVariant(args.profileUuid).also { updateComponents(it, resolveComponents(args.components)) }
                // Only the lowest bit changes: flags 2 enabled becomes 3, and flags 3 disabled
                // becomes 2.
                val flags = if (args.enable) profile.flags or 1 else profile.flags and 1.inv()
                profileStore.insertProfile(
                    ContextualProfileEntry(profile.feedType, profile.uuid, flags, profile.creationTime, System.currentTimeMillis())
                )
            }
            // This runs after the database write completes, so the reload sees the new flags.
            loadActiveItems()
        }
    }

    /** Reads the active profile's items; the home page's items follow them. */
    suspend fun loadActiveItems() {
        activeItems = withContext(Dispatchers.IO) {
            // Only the first active profile counts. When none is active, this yields null.
            profileStore.getActiveProfiles().firstOrNull()?.let { profileStore.getFeedItems(it.id, 2) }
        }
        // The reload comes after the assignment so home reads the new list.
        launcher.homeItems.reload()
    }

    companion object {
        // Joins the labels of the first three items, followed by the count of the rest
        fun format(items: List<ItemInfo>, skipFirst: Int = items.size - 3): String {
            // With five items A to E and the default skipFirst of 2, this gives "A, B, C + 2".
            // With two items skipFirst is -1, so the result is just "A, B".
            val result = items.asSequence().take(3).joinToString(transform = { it.label })
            return if (skipFirst > 0) "$result + $skipFirst" else result
        }
    }
}
