/*
 * Keeps the launcher's stored shortcut table in step with the platform shortcut host and the
 * Sesame integration, and handles pinning new shortcuts. On a model load it starts a one-time
 * import of every host or legacy shortcut into the database, or a ShortcutRefresher once an import
 * has succeeded. Two SharedPreferences flags, one per platform path, record a successful import,
 * and an in-memory guard keeps this to one start per instance. Pinning goes through
 * startConfigActivity or a host pin request under request code 5402, and onActivityResult accepts
 * the request or stores a legacy shortcut. Query methods merge host, Sesame and stored items, and
 * on database errors they log and fall back to empty lists.
 */
package dralalio.launcher.shortcut

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.IntentSender
import android.content.SharedPreferences
import android.content.pm.LauncherApps
import android.graphics.Rect
import android.os.Bundle
import android.os.UserHandle
import android.widget.Toast

import androidx.core.content.edit

import common.ActivityResults
import common.AppItem
import common.AppKey
import common.EmptyNotifier
import common.HostShortcut
import common.ItemInstaller
import common.ItemRef
import common.LauncherEvents
import common.LauncherItem
import app.purchase.ShortcutHost
import common.UserMessages
import common.logError
import common.reportError

import dralalio.launcher.R
import dralalio.launcher.core.AppCore
import dralalio.launcher.icon.IconTheme
import dralalio.launcher.sesame.SesameActionItem
import dralalio.launcher.sesame.SesameItem
import dralalio.launcher.sesame.SesameManager
import dralalio.launcher.util.ChangeSet
import dralalio.launcher.util.Platform
import dralalio.launcher.util.ShortcutUtils
import dralalio.launcher.util.SwitchCaseException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import ninja.sesame.lib.bridge.v1.SesameShortcut
import ninja.sesame.lib.bridge.v1.ShortcutAction

/**
 * The filter values 4 and 9 passed to the base class are the same values onItemAdded and
 * onItemRemoved compare against: 4 selects favorites and 9 selects dock items. Listeners are
 * registered in init, so callbacks can arrive as soon as construction finishes.
 */
class ShortcutManager(
    val appContext: AppCore,
    private val shortcutHost: ShortcutHost,
    private val sesameDao: SesameManager
) : EmptyNotifier(arrayOf(4, 9)), LauncherEvents.Listener,
    ActivityResults.Listener, ShortcutHost.Listener {
    //
    // State
    //

    private var prefs: SharedPreferences = appContext.preferences()
    /**
     * Set as soon as a load is started, not when it succeeds, so a failed import is retried only
     * after a reset or with a new instance; only the persisted flags record success.
     */
    private var shortcutsLoaded = false

    //
    // Init
    //

    init {
        //
        // Install Listeners
        //

        appContext.ui().events().addListener(this)
        // Needed so that onActivityResult receives the 5402 results started by
        // startConfigActivity.
        appContext.ui().addResultListener(this)
        appContext.model().addListener(this)

        // Host shortcut changes arrive through ShortcutHost.Listener, handled in
        // onShortcutsChanged.
        shortcutHost.addListener(this)
    }

    //
    // API
    //

    private fun loadAllNscShortcuts() {
        // Database and host work runs on the IO dispatcher, and onShortcutsLoaded runs after
        // withContext returns, in the scope's own context.
        appContext.launch {
            // Stays false on every early return, so the initialized flag is not written and a
            // later reset can import again.
            var loaded = false
            withContext(Dispatchers.IO) {
                val factory = ShortcutEntityFactory(appContext)
                val dao = appContext.database().shortcutDao()

                //
                // Remove previously stored shortcuts of origin 0
                //

                try {
                    // Origin-0 rows are purged first. Their ItemRef entries (type 2) are deleted
                    // before the shortcut rows, so no reference is left pointing at a deleted id.
                    val deprecatedIds = dao.idsByOrigin(0)
                    if (deprecatedIds.isNotEmpty()) {
                        val itemRefDao = appContext.database().itemRefDao()
                        val shortcutRefs = deprecatedIds.map { ItemRef(it, 2) }
                        itemRefDao.deleteAll(shortcutRefs)
                        dao.deleteByIds(deprecatedIds)
                    }
                } catch (e: Exception) {
                    e.logError()
                    // A failed cleanup aborts the whole import instead of inserting fresh rows
                    // next to the old ones.
                    return@withContext
                }

                //
                // Load Shortcuts and write to DAO
                //

                val shortcuts = if (Platform.hasShortcutApi) {
                    // With the platform shortcut API, shortcuts are gathered for every user the
                    // user manager reports. Otherwise the legacy loader supplies them.
                    appContext.userManager().allUsers().flatMap { shortcutHost.shortcutsFor(it) }
                } else {
                    LegacyShortcutLoader.loadAll(appContext)
                }.map {
                    factory.fromShortcutInfo(it, false)
                }
                try {
                    // If the insert fails, the block returns before setting loaded, so
                    // onShortcutsLoaded receives false.
                    dao.insertAll(shortcuts)
                } catch (e: Exception) {
                    return@withContext
                }

                loaded = true
            }
            onShortcutsLoaded(loaded)
        }
    }

    //
    // Impl
    //

    private fun isNShortcutsInitialized(): Boolean {
        return prefs.getBoolean("dralalio.launcher.key.N_SHORTCUTS_INITIALIZED", false)
    }

    private fun setNShortcutsInitialized(inited: Boolean) {
        prefs.edit {
            putBoolean("dralalio.launcher.key.N_SHORTCUTS_INITIALIZED", inited)
        }
    }

    private fun isBpAppShortcutsInitialized(): Boolean {
        return prefs.getBoolean("dralalio.launcher.key.BP_APP_SHORTCUTS_INITIALIZED", false)
    }

    private fun setBpAppShortcutsInitialized(inited: Boolean) {
        prefs.edit {
            putBoolean("dralalio.launcher.key.BP_APP_SHORTCUTS_INITIALIZED", inited)
        }
    }

    /**
     * Only a successful load writes a flag, and only the flag for the path that was taken. On a
     * device with the shortcut API, success sets the N flag and leaves the BP flag untouched.
     */
    private fun onShortcutsLoaded(success: Boolean) {
        if (success) {
            if (Platform.hasShortcutApi) {
                setNShortcutsInitialized(true)
            } else {
                setBpAppShortcutsInitialized(true)
            }
        }
    }

    /**
     * The decision works like this. With the API and the N flag set, a ShortcutRefresher is
     * created. With the API and the flag clear, a full import runs. Without the API, a full import
     * runs only while the BP flag is clear, and otherwise nothing runs. Without host permission,
     * nothing runs and the guard stays false.
     */
    private fun loadShortcutsIfNeeded() {
        if (!shortcutsLoaded && shortcutHost.hasPermission()) {
            if (Platform.hasShortcutApi) {
                if (isNShortcutsInitialized()) {
                    ShortcutRefresher(appContext, this, shortcutHost)
                } else {
                    //
                    // Load all shortcuts the first time
                    //

                    loadAllNscShortcuts()
                }
            } else {
                if (!isBpAppShortcutsInitialized()) {
                    loadAllNscShortcuts()
                }
            }
            shortcutsLoaded = true
        }
    }

    private fun syncShortcut(sc: ShortcutItem, isAsk: Boolean) {
        // The isAsk argument separates the two callers: refreshShortcut passes true and
        // reloadShortcut passes false.
        appContext.launch(block = ChangePinnedStateCoroutine(this, sc, isAsk))
    }

    private fun refreshShortcut(sc: ShortcutItem) {
        syncShortcut(sc, true)
    }

    fun onShortcutInstalled(data: Intent) {
        sesameDao.onInstallResult(data)
    }

    fun showShortcutErrorMessage(shortcut: ShortcutItem) {
        val context = appContext.context()
        // The host-specific message is used only when state is 0, bit 0x20 of the flags is clear,
        // and the API exists. For example, flags 0x21 has the bit set, so the generic toast is
        // shown.
        if (shortcut.state() == 0 && (shortcut.flags() and 0x20) != 0x20 && Platform.hasShortcutApi) {
            // If the device cannot use shortcuts at all, a long toast explains this and no host
            // lookup is made.
            if (!ShortcutUtils.canUseShortcuts(context)) {
                Toast.makeText(context, context.getString(R.string.launcher_attempt_disabled_shortcut_app), Toast.LENGTH_LONG).show()
                return
            }

            //
            // Show the host's message for the shortcut, or a generic one
            //

            val key = shortcut.key()
            val shortcutId = shortcut.shortcutId()
            appContext.launch {
                val message = withContext(Dispatchers.IO) {
                    // The host lookup runs off the main thread. A missing shortcut or a missing
                    // message both yield null here.
                    shortcutHost.lookupShortcut(key.packageName(), key.user(), shortcutId)?.disabledMessage()
                }
                // An empty message counts as missing, so both null and "" fall back to the setup
                // error string.
                val text = message.takeUnless { it.isNullOrEmpty() }
                    ?: context.getString(R.string.shortcut_setup_error_message)
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
            }
        } else {
            //
            // Show Generic error message
            //

            UserMessages.showToast(context, R.string.pin_shortcut_generic_error)
        }
    }

    /**
     * Only managed ShortcutItems are handled. The contains checks make a removal of an absent item
     * a no-op, and onItemAdded uses the same checks to avoid adding duplicates.
     */
    override fun onItemRemoved(filter: Int, item: LauncherItem) {
        if (item !is ShortcutItem || !item.isManaged()) {
            return
        }

        if (filter == 4 && appContext.model().favorites().contains(item)) {
            appContext.model().favorites().remove(item)
        }

        if (filter == 9 && appContext.model().dockItems().contains(item)) {
            appContext.model().dockItems().remove(item)
        }
    }

    override fun onItemAdded(filter: Int, item: LauncherItem) {
        if (item !is ShortcutItem || !item.isManaged()) {
            return
        }

        if (filter == 9 && !appContext.model().dockItems().contains(item)) {
            appContext.model().dockItems().add(item)
        }

        if (filter == 4 && !appContext.model().favorites().contains(item)) {
            appContext.model().favorites().add(item)
        }
    }

    /**
     * If the host already knows the shortcut and it is pinned, an error is reported and nothing
     * changes. If it is known but unpinned, the stored row is loaded and synced with isAsk true,
     * and a missing row means nothing happens. A shortcut the host does not know goes to
     * PinSesameShortcutContinuation.
     */
    fun pinSesameShortcut(shortcut: SesameShortcut, action: ShortcutAction, appKey: AppKey? = null) {
        // Look up the shortcut at the host
        val daoShortcut = sesameDao.findShortcut(shortcutHost, shortcut)
        if (daoShortcut != null) {
            if (daoShortcut.isPinned()) {
                // Shortcut already on the launcher
                RuntimeException("Shortcut is already pinned").reportError(appContext.context())
                return
            }

            // Pin the stored shortcut, if there is one
            appContext.launch {
                val item = withContext(Dispatchers.IO) {
                    val entity = appContext.database().shortcutDao()
                        .find(daoShortcut.packageName(), daoShortcut.id(), daoShortcut.user())
                    if (entity != null) ShortcutItem(appContext, entity) else null
                }
                if (item != null) {
                    refreshShortcut(item)
                }
            }
        } else {
            appContext.launch(block = PinSesameShortcutContinuation(this, shortcut, appKey, action))
        }
    }

    /**
     * Returns all shortcuts: the host's, Sesame's and the stored ones.
     *
     * @param iconTheme Icon theme passed to the host
     */
    fun allShortcuts(iconTheme: IconTheme): List<LauncherItem> {
        // Host items always come first. When Sesame is enabled, Sesame items and stored rows for
        // enabled user serials follow. Otherwise all stored rows follow, but only while the host
        // has permission. A database failure is logged and drops only the stored part.
        val hostItems: List<LauncherItem> = shortcutHost.items(null, iconTheme)
        return if (sesameDao.isEnabled()) {
            val sesameItems: List<LauncherItem> = sesameDao.shortcutItems()
            val stored: List<LauncherItem> = try {
                appContext.database().shortcutDao()
                    .forUsers(appContext.userManager().enabledUserSerials())
                    .map { ShortcutItem(appContext, it) }
            } catch (e: Exception) {
                e.logError()
                emptyList()
            }
            hostItems + sesameItems + stored
        } else {
            val stored: List<LauncherItem> = if (shortcutHost.hasPermission()) {
                try {
                    appContext.database().shortcutDao().all().map { ShortcutItem(appContext, it) }
                } catch (e: Exception) {
                    e.logError()
                    emptyList()
                }
            } else {
                emptyList()
            }
            hostItems + stored
        }
    }

    fun startShortcut(packageName: String, shortcutId: String, bounds: Rect?, options: Bundle?, user: UserHandle): Boolean {
        return shortcutHost.startShortcut(packageName, shortcutId, bounds, options, user)
    }

    /**
     * @param shortcutIntent Shortcut key
     * @return Resulting intent
     */
    fun createShortcutIntent(shortcutIntent: common.ShortcutKey): Intent {
        return sesameDao.createIntent(shortcutIntent)
    }

    //
    // Ops
    //

    /**
     * Reset "N" shortcuts.
     */
    fun resetNShortcuts() {
        // Clears both the persisted flag and the guard, so the load below re-evaluates from
        // scratch. Without permission, nothing starts, and the cleared guard lets a later
        // onModelLoaded retry.
        setNShortcutsInitialized(false)
        shortcutsLoaded = false
        loadShortcutsIfNeeded()
    }

    /**
     * Reset App shortcuts.
     */
    fun resetBpAppShortcuts() {
        // The BP flag is read only on the non-API path, so on API devices this reset returns
        // without changing anything.
        if (Platform.hasShortcutApi) {
            return
        }
        setBpAppShortcutsInitialized(false)
        shortcutsLoaded = false
        loadShortcutsIfNeeded()
    }

    //
    // Listeners
    //

    override fun onModelLoaded(l: Long) {
        // After the first start the guard makes repeated model loads a no-op.
        loadShortcutsIfNeeded()
    }

    override fun onCleared() {}

    /**
     * Called when a legacy shortcut is received
     */
    fun createAndPinLegacyShortcut(clientIntent: Intent) {
        // The installer is filled on the IO dispatcher and committed afterward in the scope's own
        // context. An invalid inner shortcut intent returns an empty installer, which is still
        // committed.
        appContext.launch {
            val installer = withContext(Dispatchers.IO) {
                val installer = ItemInstaller(appContext)
                val shortcutIntent = clientIntent.getParcelableExtra<Intent>(Intent.EXTRA_SHORTCUT_INTENT)
                if (ShortcutUtils.isInvalidShortcutIntent(shortcutIntent)) {
                    return@withContext installer
                }
                val dao = appContext.database().shortcutDao()
                val factory = ShortcutEntityFactory(appContext)
                try {
                    // Save to database
                    val jz = factory.fromLegacyIntent(clientIntent)
                    factory.resolveIcon(jz, true)
                    dao.insert(jz)

                    // The row id is read back by key after the insert and assigned before
                    // wrapping, so the ShortcutItem carries the stored id. A missing id throws and
                    // is logged, and nothing is added.
                    val id = dao.idOf(jz.key())
                        ?: throw IllegalStateException("id is null")
                    jz.assignId(id)

                    // Add to workspace
                    installer.add(ShortcutItem(appContext, jz))
                } catch (e: Exception) {
                    UserMessages.log(e)
                }
                installer
            }
            installer.commit()
        }
    }

    fun reloadShortcut(shortcut: ShortcutItem) {
        syncShortcut(shortcut, false)
    }

//////////////////////////////////////////////////////////////////////////////////////////////////
// ActivityResults.Listener
//////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * @param resultCode Activity result code
     * @param requestCode Request code
     * @param data Intent's data
     * @return True if event has been handled
     */
    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Other request codes return false so that other result listeners can handle them.
        if (requestCode != 5402) {
            return false
        }

        // A cancelled result, or one without data, falls through to return true, so it is still
        // consumed.
        if (resultCode == Activity.RESULT_OK && data != null) {
            // When the data carries a pin request, it is handled here and the legacy path is
            // skipped. A valid shortcut request is accepted, and a refused accept shows a failure
            // message. Any other type, or an invalid request, is reported.
            if (Platform.hasPinRequests) {
                val shortcutRequest = ShortcutUtils.getPinItemRequest(data)
                if (shortcutRequest != null) {
                    if (shortcutRequest.requestType == LauncherApps.PinItemRequest.REQUEST_TYPE_SHORTCUT && shortcutRequest.isValid) {
                        if (!shortcutRequest.accept()) {
                            UserMessages.showPinFailed(appContext.context())
                        }
                    } else {
                        IllegalArgumentException("Pin item request invalid. Type: ${shortcutRequest.requestType}, isValid: ${shortcutRequest.isValid}")
                            .reportError(appContext.context())
                    }
                    return true
                }
            }

            // This is a legacy shortcut
            createAndPinLegacyShortcut(data)
        }

        // Report event as handled.
        return true
    }

    /**
     * @param requestCode Request code
     * @param permissions Permissions
     * @param approved True if permissions have been approved
     * @return True if event has been handled
     */
    override fun onPermissionResult(activity: Activity, requestCode: Int, permissions: String?, approved: Boolean): Boolean {
        // Event not handled.
        return false
    }

    override fun onShortcutsChanged(dragObject: ChangeSet<HostShortcut>) {
        ShortcutChangeHandler(appContext, shortcutHost, dragObject, false)
    }

    /**
     * Returns the shortcuts to show for the given item.
     *
     * @param shortcut Item to list shortcuts for
     */
    fun shortcutsFor(shortcut: LauncherItem): List<LauncherItem> {
        // This setting gates both the Sesame merge and the group children added below.
        val shortcutsAndWidgetsContainer = appContext.settings().pinnedShortcutsInPopup().isEnabled()
        return when (shortcut) {
            is AppItem -> {
                val appKey = shortcut.appKey()
                val user = appContext.userManager().serialNumberFor(appKey.user())
                val database = appContext.database()
                // Sesame shortcuts are merged only when Sesame is enabled, the setting is on and
                // the app's user is unlocked. In that case the result is stored rows without
                // Sesame entries, followed by Sesame shortcuts for the component.
                val appItems: List<LauncherItem> = if (sesameDao.isEnabled() && shortcutsAndWidgetsContainer && appContext.userManager().isUserUnlocked(appKey.user())) {
                    val items: List<LauncherItem> = try {
                        database.shortcutDao().forAppWithoutSesame(appKey.packageName(), appKey.className(), user)
                            .map { ShortcutItem(appContext, it) }
                    } catch (e: Exception) {
                        e.logError()
                        emptyList()
                    }

                    val sescuts: List<LauncherItem> = sesameDao.shortcutsFor(appKey.component())
                    if (items.isNotEmpty()) {
                        items + sescuts
                    } else {
                        sescuts
                    }
                } else {
                    try {
                        database.shortcutDao().forApp(appKey.packageName(), appKey.className(), user)
                            .map { ShortcutItem(appContext, it) }
                    } catch (e: Exception) {
                        e.logError()
                        emptyList()
                    }
                }
                if (!shortcutsAndWidgetsContainer) {
                    return appItems
                }
                // If the app belongs to a group, the group's children come before the app's
                // shortcuts. If there is no group, only the app's shortcuts are returned.
                val wrapperView = appContext.model().groupOf(shortcut) ?: return appItems
                wrapperView.children() + appItems
            }

            is ShortcutItem -> {
                if (!shortcutsAndWidgetsContainer) {
                    return emptyList()
                }
                // A ShortcutItem lists its group's children only while the setting is on.
                appContext.model().groupOf(shortcut)?.children() ?: emptyList()
            }

            is SesameItem -> {
                // Each Sesame action becomes its own item, so n actions give n items.
                shortcut.actions().map {
                    SesameActionItem(appContext, shortcut.shortcut(), it)
                }
            }

            else -> emptyList()
        }
    }

    fun updateSesameShortcut(shortcut: SesameShortcut) {
        sesameDao.updateShortcut(shortcut)
    }

    /**
     * Pins the given item.
     *
     * @param item Item to pin
     */
    fun pinItem(item: LauncherItem) {
        // A SesameItem pins its first action, so an empty actions list makes first() throw.
        // Unknown item types throw SwitchCaseException.
        when (item) {
            is SesameItem -> pinSesameShortcut(
                item.shortcut(),
                item.shortcut().actions.first()
            )

            is SesameActionItem -> pinSesameShortcut(item.shortcut(), item.action())
            is ShortcutConfigInfo -> {
                // A config item needs a live activity. If the reference no longer holds one,
                // nothing is started.
                appContext.ui().withActivity { reference ->
                    val context = reference.get()
                    if (context != null) {
                        startConfigActivity(context, item)
                    }
                }
            }

            is ShortcutItem -> refreshShortcut(item)
            else -> throw SwitchCaseException(item.toString())
        }
    }

    /**
     * Starts the activity that creates a shortcut.
     *
     * @param activity Activity to start from
     * @param info Shortcut config info
     */
    fun startConfigActivity(activity: Activity, info: ShortcutConfigInfo) {
        if (Platform.hasPinRequests) {
            // Only with pin-request support, a target user other than the launcher's own, and a
            // host-backed info object is the host's IntentSender used. Every other case takes the
            // ACTION_CREATE_SHORTCUT path below.
            val isLauncherAppTarget = info.userKey().user() == appContext.userManager().myUser()
            if (!isLauncherAppTarget && info is ShortcutConfigInfo.HostBacked) {
                val shortcutInfo = shortcutHost.configIntentSender(info.activityInfo())
                try {
                    activity.startIntentSenderForResult(
                        shortcutInfo,
                        5402,
                        null,
                        0,
                        0,
                        0
                    )
                } catch (e: IntentSender.SendIntentException) {
                    // The early return below also skips the fallback intent when sending fails.
                    UserMessages.showAppNotFound(activity)
                }
                return
            }
        }

        // Both paths use request code 5402, which onActivityResult checks for.
        val createShortcutIntent = Intent(Intent.ACTION_CREATE_SHORTCUT)
            .setComponent(info.activity().component())
        try {
            activity.startActivityForResult(createShortcutIntent, 5402)
        } catch (e: ActivityNotFoundException) {
            UserMessages.showAppNotFound(activity)
        } catch (e: SecurityException) {
            // SecurityException is reported rather than shown as app-not-found.
            e.reportError(activity)
        }
    }

    //
    // Event handlers
    //

    override fun onItemsChanged(
        changeFlags: Int,
        addedWorkspaceItems: List<LauncherItem>,
        addedAppWidgets: List<LauncherItem>,
        modifiedWorkspaceItems: Collection<LauncherItem>,
        modifiedAppWidgets: Collection<LauncherItem>
    ) {
        // changeFlags is passed through as the filter, so only the values 4 and 9 have an effect.
        // Modified workspace items go through the add path, and modified app widgets go through
        // the remove path.
        modifiedWorkspaceItems.forEach { onItemAdded(changeFlags, it) }
        modifiedAppWidgets.forEach { onItemRemoved(changeFlags, it) }
    }

    override fun onItemsReplaced(
        removedApps: List<LauncherItem>,
        removedPackageKeys: List<LauncherItem>,
        removedUserKeys: List<LauncherItem>
    ) {
        // Do nothing
    }
}
