/*
 * Wraps the platform LauncherApps service to query shortcuts and shortcut-config activities for
 * one user or all users, to start shortcuts and activities, and to pin or unpin shortcuts. The
 * constructor registers the object both as a LauncherApps callback and as a refreshable, and
 * release undoes the callback registration. Package events become lists of CacheKey (package name
 * plus user serial number), which dispatch hands to one of four tasks chosen by ShortcutAction2.
 * Shortcut-change callbacks are collected in pendingItems and delivered to the single listener
 * after one second.
 */
package app.purchase

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.pm.LauncherActivityInfo
import android.content.pm.LauncherApps
import android.content.pm.ShortcutInfo
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.UserHandle
import android.widget.Toast
import dralalio.launcher.R
import dralalio.launcher.core.AppContext
import dralalio.launcher.core.Refreshable
import dralalio.launcher.icon.IconLoader2
import dralalio.launcher.shortcut.Shortcut
import dralalio.launcher.shortcut.ShortcutInfoWrapper
import dralalio.launcher.shortcut.ShortcutModels.ActivityShortcut
import dralalio.launcher.shortcut.ShortcutModels.ResolvedShortcut
import dralalio.launcher.util.FeatureFlags
import dralalio.launcher.util.UniqueArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Collections

class ShortcutHost(private val launcher: AppContext) : LauncherApps.Callback(), Refreshable {

    /**
     * Selects the task that dispatch constructs: ADD starts InsertToDbTask, REMOVE_DISABLE starts
     * DisableShortcutsTask, REMOVE_HIDE starts HideShortcutsTask and REMOVE_DELETE starts
     * RemoveDeleteTask.
     */
    enum class ShortcutAction2 {
        ADD, REMOVE_DISABLE, REMOVE_HIDE, REMOVE_DELETE
    }

    interface ShortcutListener {
        fun onItemsReady(items: UniqueArrayList<CacheKey>)
    }

    /** The shortcut manager: hears of the packages whose shortcuts changed. */
    interface Listener : ShortcutListener {
        fun onShortcutsChanged(dragObject: UniqueArrayList<CacheKey>)

        /**
         * Routes the generic onItemsReady callback into onShortcutsChanged, so an implementer of
         * Listener only needs to override onShortcutsChanged.
         */
        override fun onItemsReady(items: UniqueArrayList<CacheKey>) = onShortcutsChanged(items)
    }

    /**
     * Holds at most one listener, which receives each delayed batch from onShortcutsChanged; while
     * it is null, batches are cleared without being delivered.
     */
    var listener: ShortcutListener? = null

    /**
     * Replaces any earlier listener instead of adding a second one.
     */
    fun addListener(listener: ShortcutListener) {
        this.listener = listener
    }
    /**
     * One-shot switch read by onPackagesAvailable: when set, the next availability event starts a
     * ReloadTask instead of enqueuing the packages, and the switch is cleared.
     */
    var skipNextAvailable: Boolean = false

    private val context = launcher.context
    private val launcherApps = context.getSystemService(Context.LAUNCHER_APPS_SERVICE) as LauncherApps

    /**
     * Batch of changed packages waiting for the delayed notification; it is null whenever no batch
     * is open.
     */
    private var pendingItems: UniqueArrayList<CacheKey>? = null

    // dynamic, pinned and manifest shortcuts
    private val queryFlags = LauncherApps.ShortcutQuery.FLAG_MATCH_DYNAMIC or
            LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED or
            LauncherApps.ShortcutQuery.FLAG_MATCH_MANIFEST

    /**
     * Because registration happens on construction, release must be called to drop the platform
     * callback.
     */
    init {
        launcher.registerRefreshable(this)
        launcherApps.registerCallback(this)
    }

    /**
     * With the shortcutHost feature flag off this returns true without asking the system;
     * otherwise a SecurityException or IllegalStateException is logged and counted as no
     * permission.
     */
    fun hasHostPermission(): Boolean {
        return !FeatureFlags.shortcutHost || try {
            launcherApps.hasShortcutHostPermission()
        } catch (e: SecurityException) {
            ErrorReporter.logError(e, "Failed to make shortcut manager call")
            false
        } catch (e: IllegalStateException) {
            ErrorReporter.logError(e, "Failed to make shortcut manager call")
            false
        }
    }

    fun getPinnedShortcuts(packageName: String, user: UserHandle): List<Shortcut> {
        return queryShortcuts(LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED, packageName, user)
    }

    fun getShortcutsForPackage(packageName: String, user: UserHandle): List<Shortcut> {
        return queryShortcuts(queryFlags, packageName, user)
    }

    fun getAllShortcutsForUser(user: UserHandle): List<Shortcut> {
        return queryShortcuts(queryFlags, null, user)
    }

    /**
     * Asks only for key fields of pinned shortcuts. With a single user it queries that user
     * directly; otherwise the results of each user are appended in the order allUsers returns
     * them.
     */
    fun getPinnedShortcuts(): List<Shortcut> {
        val users = launcher.userInfo.allUsers()
        return if (users.size == 1) {
            queryShortcuts(
                LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED or LauncherApps.ShortcutQuery.FLAG_GET_KEY_FIELDS_ONLY,
                null,
                CollectionUtils.first(users)
            )
        } else {
            val list = mutableListOf<Shortcut>()
            users.forEach {
                list.addAll(
                    queryShortcuts(
                        LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED or LauncherApps.ShortcutQuery.FLAG_GET_KEY_FIELDS_ONLY,
                        null,
                        it
                    )
                )
            }
            list
        }
    }

    /**
     * Same single-user and multi-user split as the pinned query, but with the full dynamic, pinned
     * and manifest flags.
     */
    fun getAllShortcuts(): List<Shortcut> {
        val users = launcher.userInfo.allUsers()
        return if (users.size == 1) {
            queryShortcuts(queryFlags, null, CollectionUtils.first(users))
        } else {
            val list = mutableListOf<Shortcut>()
            users.forEach {
                list.addAll(queryShortcuts(queryFlags, null, it))
            }
            list
        }
    }

    @Suppress("MissingPermission")
    private fun queryShortcuts(
        flags: Int,
        packageName: String?,
        user: UserHandle,
        activity: ComponentName? = null,
        ids: List<String>? = null
    ): List<Shortcut> {
        // Activity and id filters are set only together with a package name; with a null package
        // the query covers every package of the user.
        val query = LauncherApps.ShortcutQuery().apply {
            setQueryFlags(flags)
            if (packageName != null) {
                setPackage(packageName)
                setActivity(activity)
                setShortcutIds(ids)
            }
        }

        // Security and state failures turn into null and then into an empty list, so a caller
        // cannot tell a failed query from a package without shortcuts.
        val shortcuts = try {
            launcherApps.getShortcuts(query, user)
        } catch (ignored: SecurityException) {
            null
        } catch (ignored: IllegalStateException) {
            null
        }


        // Each platform ShortcutInfo is wrapped together with this host, so the wrapper can call
        // back into it.
        return shortcuts?.map {
            ShortcutInfoWrapper(launcher, this, it)
        } ?: CollectionUtils.emptyList()
    }

    /**
     * Only a SecurityException is turned into null; other failures reach the caller.
     */
    fun getConfigIntent(info: LauncherActivityInfo): IntentSender? {
        return try {
            launcherApps.getShortcutConfigActivityIntent(info)
        } catch (e: SecurityException) {
            null
        }
    }

    /**
     * A null packageName lists launcher activities of every package; the results of all users are
     * combined.
     */
    fun getActivities(packageName: String? = null): List<LauncherActivityInfo> {
        val users = launcher.userInfo.allUsers()
        return if (users.size == 1) {
            getActivitiesForUser(packageName, CollectionUtils.first(users))
        } else {
            val list = mutableListOf<LauncherActivityInfo>()
            users.forEach {
                list.addAll(getActivitiesForUser(packageName, it))
            }
            list
        }
    }

    @Suppress("MissingPermission")
    fun getActivitiesForUser(packageName: String?, user: UserHandle?): List<LauncherActivityInfo> {
        return if (user == null) {
            CollectionUtils.emptyList()
        } else {
            launcherApps.getActivityList(packageName, user)
        }
    }

    private fun dispatchItem(key: CacheKey, action: ShortcutAction2) {
        dispatch(CollectionUtils.singletonList(key), action)
    }

    /**
     * Every package in the array gets the same user serial number; two packages for a user with
     * serial 10 give two CacheKeys carrying 10, dispatched as one list.
     */
    private fun enqueuePackages(packageNames: Array<String>, user: UserHandle, action: ShortcutAction2) {
        val serialNum = launcher.userInfo.serialNumber(user)
        val items = UniqueArrayList<CacheKey>(packageNames.size)
        packageNames.forEach {
            items.add(CacheKey(it, serialNum))
        }
        dispatch(items, action)
    }

    /**
     * With multiUser on, shortcut-config activities come from LauncherApps for the app's user, or
     * for every user when appInfo is null. With it off, ACTION_CREATE_SHORTCUT activities are
     * resolved through PackageManager and filtered to the app's package.
     */
    fun getShortcutItems(appInfo: common.AppInfo?, iconLoader: IconLoader2): List<ItemInfo> {
        val pm = context.packageManager
        return if (FeatureFlags.multiUser) {
            val currentUser = launcher.userInfo.currentUser()
            val list = mutableListOf<ItemInfo>()
            val packageName = appInfo?.packageName

            val users = if (appInfo == null) {
                launcher.userInfo.allUsers()
            } else {
                listOf(appInfo.userHandle)
            }

            users.forEach { user ->
                val sameUser = currentUser == user

                // Entries for a user other than the current one are kept only when their app
                // targets Android O or later; index counts within one user's list, so it restarts
                // at 0 for each user.
                launcherApps.getShortcutConfigActivityList(packageName, user).forEachIndexed { index, info ->
                    if (sameUser || info.applicationInfo.targetSdkVersion >= Build.VERSION_CODES.O) {
                        list.add(ActivityShortcut(launcher, info, index, iconLoader))
                    }
                }
            }
            list
        } else {
            // This path only resolves activities of the current user, so an app belonging to
            // another user gets an empty list.
            if (appInfo != null && appInfo.userHandle != launcher.userInfo.currentUser()) {
                return CollectionUtils.emptyList()
            }

            val list = mutableListOf<ItemInfo>()
            pm.queryIntentActivities(
                Intent(Intent.ACTION_CREATE_SHORTCUT),
                0
            ).forEachIndexed { index, info ->
                if (appInfo == null || appInfo.packageName == info.activityInfo.packageName) {
                    list.add(ResolvedShortcut(launcher, info.activityInfo, pm, index, iconLoader))
                }
            }

            list
        }
    }

    @Suppress("MissingPermission")
    fun getShortcut(packageName: String, user: UserHandle?, id: String): Shortcut? {
        return if (user != null) {
            CollectionUtils.firstOrNull(
                queryShortcuts(queryFlags, packageName, user, null, Collections.singletonList(id))
            )
        } else null
    }

    @Suppress("MissingPermission")
    fun pinShortcut(info: common.AppInfo, id: String, add: Boolean) {
        val pkg = info.packageName
        val user = info.userHandle

        val pinnedShortcuts = getPinnedShortcuts(pkg, user)
        val pinnedIds = mutableListOf<String>()
        pinnedShortcuts.forEach {
            pinnedIds.add(it.id)
        }

        if (add) {
            pinnedIds.add(id)
        } else {
            pinnedIds.remove(id)
        }

        try {
            launcherApps.pinShortcuts(pkg, pinnedIds, user)
        } catch (ignored: SecurityException) {
        } catch (ignored: IllegalStateException) {
        }
    }

    @Suppress("MissingPermission")
    fun startShortcut(packageName: String, id: String, sourceBounds: Rect?, startActivityOptions: Bundle?, user: UserHandle?): Boolean {
        return try {
            launcherApps.startShortcut(packageName, id, sourceBounds, startActivityOptions, user)
            true
        } catch (e: SecurityException) {
            ErrorReporter.showError(context)
            false
        } catch (e: IllegalStateException) {
            ErrorReporter.showError(context)
            false
        } catch (e: ActivityNotFoundException) {
            ErrorReporter.showError(context)
            false
        }
    }

    @Suppress("MissingPermission")
    fun startMainActivity(target: AppTarget, sourceBounds: Rect?, startActivityOption: Bundle?) {
        launcherApps.startMainActivity(
            target.component, target.user,
            sourceBounds,
            startActivityOption
        )
    }

    @Suppress("MissingPermission")
    fun startAppDetails(target: AppTarget, sourceBounds: Rect?, startActivityOption: Bundle?) {
        // The ActivityNotFoundException handler must come before the general one so that a missing
        // details screen gets its own message; any other exception shows the generic toast.
        try {
            launcherApps.startAppDetailsActivity(
                target.component,
                target.user,
                sourceBounds,
                startActivityOption
            )
        } catch (e: ActivityNotFoundException) {
            ErrorReporter.showNotFound(context)
        } catch (e: Exception) {
            Toast.makeText(context, R.string.error_toast, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Compares full component names among the target user's activities of that package; returns
     * null when nothing matches or the user is null.
     */
    fun findActivityInfo(target: AppTarget): LauncherActivityInfo? {
        val component = target.component
        val list = getActivitiesForUser(component.packageName, target.user)
        return list.find { it.componentName == component }
    }

    /**
     * Added and changed packages both lead to ADD, so an update is handled the same way as a fresh
     * install.
     */
    override fun onPackageAdded(packageName: String, user: UserHandle) {
        dispatchItem(CacheKey(packageName, launcher.userInfo.serialNumber(user)), ShortcutAction2.ADD)

    }

    override fun onPackageChanged(packageName: String, user: UserHandle) {
        dispatchItem(CacheKey(packageName, launcher.userInfo.serialNumber(user)), ShortcutAction2.ADD)
    }

    /**
     * A removed package is hidden through REMOVE_HIDE rather than deleted through REMOVE_DELETE.
     */
    override fun onPackageRemoved(packageName: String, user: UserHandle) {
        dispatchItem(CacheKey(packageName, launcher.userInfo.serialNumber(user)), ShortcutAction2.REMOVE_HIDE)
    }

    override fun onPackagesUnavailable(packageNames: Array<String>, user: UserHandle, replacing: Boolean) {
    }

    /**
     * Suspended packages are disabled; unsuspending sends the same packages back through ADD.
     */
    override fun onPackagesSuspended(packageNames: Array<String>, user: UserHandle) {
        super.onPackagesSuspended(packageNames, user)
        enqueuePackages(packageNames, user, ShortcutAction2.REMOVE_DISABLE)
    }

    override fun onPackagesUnsuspended(packageNames: Array<String>, user: UserHandle) {
        super.onPackagesUnsuspended(packageNames, user)
        enqueuePackages(packageNames, user, ShortcutAction2.ADD)
    }

    /**
     * The replacing argument is not used; both branches behave the same whatever its value.
     */
    override fun onPackagesAvailable(packageNames: Array<String>, user: UserHandle, replacing: Boolean) {
        if (skipNextAvailable) {
            skipNextAvailable = false
            ReloadTask(launcher, this)
        } else {
            enqueuePackages(packageNames, user, ShortcutAction2.ADD)
        }
    }

    override fun onShortcutsChanged(packageName: String, shortcuts: MutableList<ShortcutInfo>, user: UserHandle) {
        super.onShortcutsChanged(packageName, shortcuts, user)
        if (!FeatureFlags.shortcutHost) return

        // Reuses the open batch or opens a new one, so changes arriving within the delay all land
        // in the same list.
        val items = pendingItems ?: UniqueArrayList()
        pendingItems = items

        // collect changes for a second before notifying the listener
        val add = items.add(CacheKey(packageName, launcher.userInfo.serialNumber(user)))
        // Only the first key added to an empty batch schedules the flush. Example: changes for p1
        // at 0 ms and p2 at 300 ms are delivered together at about 1000 ms. The no-argument
        // Handler posts to the calling thread's Looper.
        if (add && items.size == 1) {
            Handler().postDelayed({
                pendingItems?.let {
                    listener?.onItemsReady(it)
                }
                // Clearing after delivery means the next change opens a new batch and schedules a
                // new flush.
                pendingItems = null
            }, 1000)
        }
    }

    override fun release() {
        // Any failure while unregistering is reported instead of thrown, so release never aborts
        // its caller.
        try {
            launcherApps.unregisterCallback(this)
        } catch (e: Exception) {
            ErrorReporter.report(e)
        }
    }

    /**
     * The items list is handed to the chosen task exactly as given; for REMOVE_DISABLE,
     * REMOVE_HIDE and REMOVE_DELETE this object is not passed on, only for ADD.
     */
    fun dispatch(items: List<CacheKey>, action: ShortcutAction2) {
        when (action) {
            ShortcutHost.ShortcutAction2.ADD -> InsertToDbTask(launcher, this, items)
            ShortcutHost.ShortcutAction2.REMOVE_DISABLE -> DisableShortcutsTask(launcher, items)
            ShortcutHost.ShortcutAction2.REMOVE_HIDE -> HideShortcutsTask(launcher, items)
            ShortcutHost.ShortcutAction2.REMOVE_DELETE -> RemoveDeleteTask(launcher, items)
        }
    }

    /**
     * Any exception while loading yields null, so callers need their own fallback icon.
     */
    fun loadShortcutIcon(shortcutInfo: ShortcutInfo, density: Int): Drawable? {
        return try {
            launcherApps.getShortcutIconDrawable(shortcutInfo, density)
        } catch (e: Exception) {
            null
        }
    }
}
