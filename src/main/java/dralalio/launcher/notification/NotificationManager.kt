/*
 * Connects the launcher's notification dots to its notification listener service. It caches the
 * dots preference and keeps it current through a preference listener. It registers itself as the
 * listener's callback, so it hears when a tracker connects and can forward tracker and dots
 * updates to its registered NotificationManagerListener objects. It serves the event bus's three
 * notification prompts, with shouldShow choosing when each appears and createItem building the
 * card. It also wraps app pages for dots, builds the expanded notification list for a popup, and
 * opens the system settings screens for listener access and badging.
 */
package dralalio.launcher.notification

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.provider.Settings
import android.service.notification.NotificationListenerService
import android.view.View
import dralalio.launcher.R
import dralalio.launcher.core.AppContext
import dralalio.launcher.core.Launcher
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.util.ActivityOptionsHelper
import dralalio.launcher.util.FeatureFlags
import dralalio.launcher.util.LauncherUtil
import dralalio.launcher.util.SwitchCaseException
import app.purchase.ActionItem2
import app.purchase.AppShortcut
import app.purchase.BaseLauncherPage
import app.purchase.DebugFlags
import app.purchase.OnboardingManager
import common.ErrorReporter
import common.PickerItemBase
import app.purchase.PromptType
import app.purchase.PromptType.NOTIFICATION_ENABLE_DOTS
import app.purchase.PromptType.NOTIFICATION_LISTENER_BROKEN
import app.purchase.PromptType.NOTIFICATION_NO_PERMISSION
import app.purchase.PurchaseObserver
import app.purchase.ScrollActions
import app.purchase.addLaunchFlags
import app.purchase.withSettingsFragment
import common.ViewUtils
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Construction has side effects: init registers this manager with the service observers, the
 * preferences, the event bus and the listener. Every field above init is already set when those
 * registrations run.
 */
class NotificationManager(private val app: Launcher) :
    NotificationListener.NotificationCallback,
    PurchaseObserver,
    SharedPreferences.OnSharedPreferenceChangeListener,
    ScrollActions.ScrollActionCallback {

    /**
     * Set to true by setTracker and by checkIfListenerIsBroken. It is read only by isDotsActive,
     * which decides whether the NOTIFICATION_LISTENER_BROKEN prompt shows.
     */
    private var listenerConnected = false
    private val prefs = app.prefs
    private val context = app.context

    /**
     * Starts from the stored preference, which defaults to false. Each assignment re-posts all
     * three prompts and runs checkIfListenerIsBroken, so each change from
     * onSharedPreferenceChanged can start that method's delayed coroutine.
     */
    private var dotsEnabled = readDotsPreference()
        set(value) {
            field = value
            registerEventListeners()
            checkIfListenerIsBroken()
        }
    /**
     * A plain list that the forwarding callbacks iterate directly, so listeners should not add or
     * remove themselves from inside those callbacks.
     */
    private val listeners = ArrayList<NotificationManagerListener>()

    init {
        app.services.observers.add(this)
        // SharedPreferences keeps change listeners only weakly, so onSharedPreferenceChanged keeps
        // firing only while this manager stays referenced elsewhere.
        app.prefs.registerOnSharedPreferenceChangeListener(this)
        // At this point only the two prompts that depend on dots and permission are posted.
        // NOTIFICATION_LISTENER_BROKEN is posted later, by setTracker, registerEventListeners or
        // the retry coroutine.
        app.eventBus.update(NOTIFICATION_ENABLE_DOTS, this)
        app.eventBus.update(NOTIFICATION_NO_PERMISSION, this)
        // the listener service hands its tracker, dots and media to the manager once it connects
        NotificationListener.registerCallback(this)
    }

    /**
     * Lets one object receive both the tracker's refresh marks and the dots updates that this
     * manager forwards.
     */
    interface NotificationManagerListener : NotificationTracker.TrackerListener, DotsController.DotsListener

    /**
     * Runs when the listener hands over its tracker. It marks the listener as connected, re-posts
     * the prompts, and completes the onboarding notifications step if it is still pending. Turning
     * dots on there writes the preference, and onSharedPreferenceChanged then updates dotsEnabled.
     */
    override fun setTracker(tracker: NotificationTracker) {
        listenerConnected = true
        app.eventBus.update(NOTIFICATION_LISTENER_BROKEN, this)
        registerEventListeners()
        // access given through the onboarding's "Notification dots" card: its step is done, and dots go on
        if (app.onboardingManager.shouldShow(OnboardingManager.FLAG_NOTIFICATIONS)) {
            app.onboardingManager.addFlag(OnboardingManager.FLAG_NOTIFICATIONS)
            setDotsPreference(app, true)
        }

        // Each active key is marked for refresh on each listener. For example, 3 active apps and 2
        // listeners give 6 setNeedsRefresh calls.
        tracker.getActive().forEach { item: PackageUserKey ->
            for (l in listeners) {
                l.setNeedsRefresh(item, true)
            }
        }
    }

    override fun onListenerDisconnected() {
        // Callbacks stop after this call until onRetryTick registers the manager again.
        NotificationListener.clearCallback()
    }

    /**
     * Each prompt's card has its own title, description and icon, and clicking it runs a different
     * ActionCreator action. Prompt types other than these three throw, in the same way shouldShow
     * does.
     */
    override fun createItem(type: PromptType, id: ActionItem2.SignatureKey): ActionItem2 {
        return when (type) {
            NOTIFICATION_NO_PERMISSION -> {
                ActionItem2(
                        id,
                        R.string.smart_apps_removed_title,
                        descriptionRes = R.string.smart_apps_removed_key,
                        iconResId = R.drawable.ic_alert_hexagon
                ) { _, _ -> refreshActions() }
            }
            NOTIFICATION_ENABLE_DOTS -> {
                ActionItem2(
                        id,
                        R.string.smart_apps_notif_key,
                        descriptionRes = R.string.smart_apps_key,
                        iconResId = R.drawable.ic_notification_badge
                ) { _, _ -> createActions().showPowerSaverDialog() }
            }
            NOTIFICATION_LISTENER_BROKEN -> {
                ActionItem2(
                        id,
                        R.string.smart_apps_smart_apps_title,
                        descriptionRes = R.string.smart_apps_smart_apps_key,
                        iconResId = R.drawable.ic_alert_hexagon
                ) { _, _ -> createActions().showBackgroundKillDialog() }
            }
            else -> throw SwitchCaseException(type)
        }
    }

    fun addCustomSmartActions(appInfo: PackageUserKey) {
        // Runs on the launcher's coroutine scope and returns at once, so the actions are added
        // later.
        app.launch(block = AddCustomSmartActionsCoroutine(appInfo))
    }

    fun addListener(listener: NotificationManagerListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: NotificationManagerListener) {
        listeners.remove(listener)
    }

    /**
     * The write uses apply, so it is asynchronous. The new value reaches dotsEnabled only through
     * onSharedPreferenceChanged, not directly. The write goes to this manager's prefs, not to the
     * appContext passed in.
     */
    fun setDotsPreference(appContext: AppContext, dotsEnabled: Boolean) {
        val editor = prefs.edit()
        editor.putBoolean("dralalio.launcher.key.NOTIFICATION_DOTS", dotsEnabled)
        editor.apply()
        appContext.updater.update(16L)
    }

    fun isDotsEnabled() = dotsEnabled

    /** Cancels [item]'s notification (with its group summary) through the listener; false when it is not connected. */
    fun removeNotification(item: NotificationItem): Boolean =
        NotificationListener.getInstance()?.dismissItem(item) ?: false

    /**
     * Copies isListenerBroken into listenerConnected and stops when it is true. Otherwise a
     * coroutine waits 10 s and checks again. If the value is still false, it toggles the listener
     * component, waits another 5 s, sets the flag anyway and re-posts the broken prompt. Calls are
     * not deduplicated, so each call while the value is false starts its own coroutine.
     */
    fun checkIfListenerIsBroken() {
        val isConnected = isListenerBroken
        this.listenerConnected = isConnected
        if (isConnected) return

        // Re-check after a delay; if still not connected, toggle the listener component and show the prompt
        app.launch {
            delay(10 * 1000)
            if (isListenerBroken) {
                listenerConnected = true
                return@launch
            }
            toggleComponent()
            delay(5 * 1000)
            listenerConnected = true
            app.eventBus.update(NOTIFICATION_LISTENER_BROKEN, this@NotificationManager)
        }
    }

    /**
     * Only pages holding an AppShortcut are changed. A page that is already a PickerTask is first
     * unwrapped with getSkuList, so wrappers never nest. The page is then wrapped again only when
     * the app's tracked controller has dots on. For example, a PickerTask for an app with dots off
     * comes back as its inner page. The app parameter shadows the class field.
     */
    fun decorateItem(app: LauncherHost,
                     item: BaseLauncherPage): BaseLauncherPage {
        val appInfo = item.item
        if (appInfo is AppShortcut) {
            val notifSettings = getNotifSettings(PackageUserKey(appInfo.userHandle.packageName, appInfo.userHandle.userHandle))
            var allint = item
            if (allint is PickerTask) {
                allint = allint.getSkuList()
            }
            if (notifSettings != null && notifSettings.dotsEnabled) {
                if (allint is PickerItemBase) {
                    allint = PickerTask(app, allint, notifSettings)
                } else {
                    allint = PickerTask(app, allint, notifSettings)
                }
            }
            return allint
        }
        return item
    }

    /**
     * True when the service is currently running, or when the system's enabled listener list
     * contains the component even though the service is not yet bound.
     */
    fun isListenerAvailable(): Boolean {
        return NotificationListener.getInstance() != null || isListenerEnabledInSettings()
    }

    /**
     * The three cases: no permission means dots are on but the listener is neither running nor
     * allowed. Enable dots means dots are on and the listener is available, but system badging is
     * off. Listener broken depends on the debug flag or on isDotsActive.
     */
    override fun shouldShow(id: PromptType): Boolean {
        return when (id) {
            NOTIFICATION_NO_PERMISSION -> {
                dotsEnabled && !isListenerAvailable()
            }
            NOTIFICATION_ENABLE_DOTS -> {
                dotsEnabled && !isBadgingEnabled() && isListenerAvailable()
            }
            NOTIFICATION_LISTENER_BROKEN -> {
                DebugFlags.DEBUGGING || isDotsActive()
            }
            else -> throw SwitchCaseException(id)
        }
    }

    /**
     * Re-registers the callback on every tick, whatever the count, which undoes the clear done by
     * onListenerDisconnected.
     */
    override fun onRetryTick(retryCount: Long) {
        NotificationListener.setCallback(this)
    }

    override fun setQueuedItems(queuedItems: MutableList<NotificationItem>) {
        // The queued list itself is not passed on; it only decides whether the logging coroutine
        // starts on the IO dispatcher.
        if (queuedItems.isNotEmpty()) {
            app.launch(Dispatchers.IO, block = LogNotificationsCoroutine())
        }
    }

    override fun onSharedPreferenceChanged(prefs: SharedPreferences?, key: String?) {
        // Keys other than the dots key are ignored. The assignment always goes through the setter,
        // even when the stored value has not changed.
        when (key) {
            "dralalio.launcher.key.NOTIFICATION_DOTS" -> dotsEnabled = readDotsPreference()
        }
    }

    fun readDotsPreference(): Boolean {
        return prefs.getBoolean("dralalio.launcher.key.NOTIFICATION_DOTS", false)
    }

    /**
     * Returns true once a running listener has been asked to reload. It returns false when no
     * listener is running, and it never asks the system to rebind.
     */
    fun tryRebind(): Boolean {
        NotificationListener.getInstance()?.also {
            it.reloadNotifications()
            return true
        }
        return false
    }

    /**
     * Returns nothing when the app has no tracked entry or the entry has no items. A single item
     * is shown only if it can be dismissed and is not dismissed already. With two or more items,
     * the list is filtered by key runs and then built on the IO dispatcher.
     */
    suspend fun getExpandedNotifList(app: LauncherHost,
                                     appInfo: PackageUserKey): List<ExpandedNotif> {
        val notif = getNotif(appInfo) ?: return emptyList()
        val notifItems = notif.items
        val notificationListSize = notifItems.size
        if (notificationListSize < 2) {
            when (notificationListSize) {
                0 -> return emptyList()
            }
            // The content coroutine receives this reference and may replace the item, which is why
            // the item is read back after the call instead of reusing notifItems.first().
            val firstNotif = AtomicReference<NotificationController?>(notifItems.first())
            val content: ExpandedContent =
                    withContext(Dispatchers.IO, ExpandedContentCoroutine(firstNotif))
            // This throws if the content coroutine left the reference holding null.
            val notifItem = firstNotif.get()!!
            if (notifItem.canBeDismissed() && !notifItem.isDismissed()) {
                return listOf(ExpandedNotif(app, notifItem, content, 0, false, true))
            }
            return emptyList()
        }
        val notifToShow = AtomicReference<MutableList<NotificationController>?>(ArrayList())
        var lastKey: String? = null
        var isPartOfGroup = false

        // Within a run of notifications sharing the same key, hidden ones are left out
        for (i in 0 until notificationListSize) {
            val item = notifItems[i]
            val key: String? = item.getKey()
            // isPartOfGroup is recomputed only at the start of a run. For keys A, A, B it is true
            // at index 0 (the next item is also A), stays true at index 1, and is false at index 2
            // (there is no next item). A null key restarts a run at every index and never groups,
            // because a null nextKey fails the check.
            if (lastKey == null || lastKey != key) {
                isPartOfGroup = notificationListSize > i + 1 &&
                        notifItems[i + 1].getKey().let { nextKey -> nextKey != null && nextKey == key }
                lastKey = key
            }
            val shouldInclude = item.canBeDismissed()

            // Items that cannot be dismissed are always dropped. Dismissed items are dropped only
            // inside a group, so a standalone dismissed item is kept.
            if (shouldInclude && (!isPartOfGroup || !item.isDismissed())) {
                notifToShow.get()!!.add(item)
            }
        }

        // Counted after filtering, so five tracked items that leave one survivor still count as a
        // singleton.
        val isSingleton = notifToShow.get()!!.size == 1

        return withContext(
                Dispatchers.IO,
                ExpandedNotifListCoroutine(notifToShow, app, isSingleton)
        )
    }

    /**
     * Posts all three prompts together, whereas init posts only two.
     */
    fun registerEventListeners() {
        val eventBus = app.eventBus
        eventBus.update(NOTIFICATION_NO_PERMISSION, this)
        eventBus.update(NOTIFICATION_ENABLE_DOTS, this)
        eventBus.update(NOTIFICATION_LISTENER_BROKEN, this)
    }

    override fun onNotificationsUpdated(style: DotsController.Update) {
        // Forwards the update to each registered listener in the order they were added.
        listeners.forEach {
            it.onNotificationsUpdated(style)
        }
    }

    override fun setNeedsRefresh(appInfo: PackageUserKey, needsRefresh: Boolean) {
        listeners.forEach {
            it.setNeedsRefresh(appInfo, needsRefresh)
        }
    }

    /**
     * Returns null when no listener is running or it has no tracker, so every caller has to handle
     * a missing entry.
     */
    fun getNotif(info: PackageUserKey): NotifEntry? {
        val tr = getActiveNotifRepo() ?: return null
        return tr.findNotif(info)
    }

    /** Re-sorts the tracked notifications of [key]'s app (their ranking may have changed while its actions popup was built). */
    fun refreshFor(key: PackageUserKey) {
        getNotif(key)?.refresh()
    }

    /**
     * Asks the running listener about this item. Without a listener it reports an
     * IllegalStateException and returns false instead of throwing.
     */
    fun canDismiss(item: NotificationController): Boolean {
        val listener = NotificationListener.getInstance()
        if (listener != null) {
            return listener.isConnected(item)
        } else {
            ErrorReporter.report(IllegalStateException("Listener is null"))
        }
        return false
    }

    fun findMatchingNotif(item: NotificationController): NotificationController? {
        // Scans only the items tracked for item.appInfo's own app. It returns null when that app
        // has no entry or when no item shares the key.
        for (notificationController in getNotif(item.appInfo)?.items ?: return null) {
            if (item.sameKeyAs(notificationController)) {
                return notificationController
            }
        }
        return null
    }

    fun refreshActions() {
        createActions().openSettingsLink()
    }

    /** Asks the user for notification access: opens the system's notification listener settings. */
    fun request() = openListenerSettings(app.context, null)

    /** Whether the listener has notification access (the "Notification dots" switch follows it). */
    fun isEnabled(): Boolean = isListenerAvailable()

    /** Asks for notification access: opens the notification listener settings. */
    fun requestAccess() {
        openListenerSettings(context, null)
    }

    /** True when no notification is tracked (the listener is not connected, or nothing is posted). */
    fun isEmpty(): Boolean = NotificationListener.getInstance()?.getTracker()?.getActive().isNullOrEmpty()

    /** Shows the notifications the listener tracks, for diagnosis (the history dump dialog). */
    fun dumpNotifications() = openNotifSettings()

    /** Reads the active notifications again. */
    fun reloadNotifications() {
        NotificationListener.getInstance()?.reloadNotifications()
    }

    fun openNotifSettings() {
        createActions().launchCheck()
    }

    fun clearActions() {
        createActions().showNotificationAccessDialog()
    }

    /**
     * Wraps the running listener for display and returns null when none is running.
     */
    fun getListenerInfo(): NotificationListenerInfo? {
        NotificationListener.getInstance()?.also {
            return NotificationListenerInfo(app.context, it)
        }
        return null
    }

    private fun getActiveNotifRepo(): NotificationTracker? {
        return NotificationListener.getInstance()?.getTracker()
    }

    /**
     * True only when listenerConnected is set and isListenerBroken is false, meaning no running
     * instance, dots on, and the component enabled in settings.
     */
    private fun isDotsActive(): Boolean = listenerConnected && !isListenerBroken

    private fun getNotifSettings(appInfo: PackageUserKey): NotificationController? {
        return getNotif(appInfo)?.controller
    }

    /**
     * Builds a new ActionCreator on each call, so these actions share no state between calls.
     */
    private fun createActions(): ActionCreator {
        return ActionCreator(this, app)
    }

    private fun isListenerEnabledInSettings(): Boolean {
        return LauncherUtil.isComponentEnabledInSetting(
            app.context, NotificationListener::class.java, "enabled_notification_listeners"
        )
    }

    /**
     * Counts as enabled when the platform lacks badging support. Otherwise it reads the secure
     * setting, where a missing value defaults to 1 and so also counts as enabled.
     */
    private fun isBadgingEnabled(): Boolean {
        return !FeatureFlags.BADGING_SUPPORTED || Settings.Secure.getInt(
                app.context.contentResolver, "notification_badging", 1
        ) == 1
    }

    private val isListenerBroken: Boolean
        get() = NotificationListener.getInstance() != null || !dotsEnabled || !isListenerEnabledInSettings()

    /**
     * Disabling and then enabling the component with DONT_KILL_APP changes its state without
     * stopping the launcher. Where supported, it also asks for a rebind. Any exception is logged
     * and not rethrown.
     */
    private fun toggleComponent() {
        try {
            val packageManager = context.packageManager
            val componentName: ComponentName = NotificationListener.getComponentName(context)
            packageManager.setComponentEnabledSetting(
                componentName,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP
            )
            packageManager.setComponentEnabledSetting(
                componentName,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP
            )

            if (FeatureFlags.REBIND_SUPPORTED) {
                NotificationListenerService.requestRebind(componentName)
            }
        } catch (e: Exception) {
            ErrorReporter.logError(e)
        }
    }

    companion object {
        /**
         * The detail screen gets the flattened component name as an extra, and the plain listener
         * screen gets it through withSettingsFragment. Both non-detail branches use the same
         * action. Bounds come from the anchor, or are null without one, and options fall back to
         * defaults. A missing activity is logged as a fallback, while any other failure is
         * reported.
         */
        fun openListenerSettings(context: Context, anchor: View?) {
            val flatCmp: String = NotificationListener.getComponentName(context).flattenToString()
            val isDetail = FeatureFlags.LISTENER_DETAIL_SUPPORTED
            val actionAction: String = when {
                isDetail -> "android.settings.NOTIFICATION_LISTENER_DETAIL_SETTINGS"
                FeatureFlags.LISTENER_SETTINGS_SUPPORTED -> "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"
                else -> "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"
            }
            val intent = Intent(actionAction)
            addLaunchFlags(intent)
            if (isDetail) {
                intent.putExtra("android.provider.extra.NOTIFICATION_LISTENER_COMPONENT_NAME", flatCmp)
            } else {
                withSettingsFragment(intent, flatCmp)
            }
            addLaunchFlags(intent)
            intent.sourceBounds = anchor?.let { ViewUtils.getScreenBounds(it) }
            val bundle = ActivityOptionsHelper.fromView(anchor) ?: ActivityOptionsHelper.defaultOptions(context)
            try {
                context.startActivity(intent, bundle)
            } catch (ignored: ActivityNotFoundException) {
                ErrorReporter.logFallback(context)
            } catch (e: Exception) {
                ErrorReporter.reportError(context, e)
            }
        }
        /**
         * Opens the system notification settings, pointed through withSettingsFragment at the
         * badging entry. Anchor handling and error handling are the same as in
         * openListenerSettings.
         */
        fun openBadgingSettings(context: Context, anchor: View?) {
            val intent = Intent("android.settings.NOTIFICATION_SETTINGS")
            withSettingsFragment(intent, "notification_badging")
            addLaunchFlags(intent)
            intent.sourceBounds = anchor?.let { ViewUtils.getScreenBounds(it) }
            val bundle = ActivityOptionsHelper.fromView(anchor) ?: ActivityOptionsHelper.defaultOptions(context)
            try {
                context.startActivity(intent, bundle)
            } catch (ignored: ActivityNotFoundException) {
                ErrorReporter.logFallback(context)
            } catch (e: Exception) {
                ErrorReporter.reportError(context, e)
            }
        }
    }

}
