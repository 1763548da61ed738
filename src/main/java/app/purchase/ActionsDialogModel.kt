/*
 * Holds the state behind a popup of actions and notification rows for one screen item, opened from
 * an anchor point. The constructor fills the rows from the given notifications and asks the
 * notification source to refresh. Later changes arrive through onNotificationsChanged, which
 * updates at once or after a 400 ms delay in a job that onRecycled cancels. selectedNotification
 * holds the chosen reply action, and pendingAction switches updateNotifications from rebuilding
 * the list to resolving that one reply.
 */
package app.purchase

import android.graphics.Point
import androidx.lifecycle.MutableLiveData
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.dialog.DialogHost
import dralalio.launcher.dialog.DialogPresenter
import dralalio.launcher.dialog.SelectionViewHolder
import dralalio.launcher.notification.ExpandedNotif as NotificationItem
import dralalio.launcher.notification.NotificationManager as NotificationListenerManager
import dralalio.launcher.notification.ReplyAction
import dralalio.launcher.notification.NotificationController
import dralalio.launcher.notification.PackageUserKey
import dralalio.launcher.util.FeatureFlags
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ActionsDialogModel(
    val launcher: LauncherHost,
    val host: ScreenItem,
    val anchor: Point,
    notifications: List<NotificationItem>,
    scrollListeners: List<ScrollItemListener>
) : SelectionViewHolder() {

    val actions = ActionItems(launcher, scrollListeners)
    private val store: ActionStore = launcher.getActionStore()
    private val notificationManager: NotificationListenerManager = launcher.getNotificationListener()
    val loading = MutableLiveData(false)
    val selectedNotification = MutableLiveData<ReplyAction?>()
    private var notifUpdateJob: Job? = null
    private var pendingAction = false

    init {
        // Only app-shortcut hosts refresh their intent.
        if (host is AppShortcut) {
            actions.refreshIntent()
        }
        applyItems(notifications)
        loadNotifications()
    }

    fun onNotificationsChanged(isImmediate: Boolean) {
        // Cancelling first means a burst of changes runs only the last scheduled update, and an
        // immediate update drops any delayed one still waiting.
        notifUpdateJob?.cancel()
        if (isImmediate) {
            updateNotifications()
            loadNotifications()
        } else {
            // Coalesces bursts of changes into one update after a short delay
            notifUpdateJob = launcher.launch {
                delay(400)
                updateNotifications()
                loadNotifications()
                notifUpdateJob = null
            }
        }
    }

    fun detachControllers() {
        val notif = notificationManager.getNotif(host.getUserHandle())
        // The loop walks the copy made by toList, so removals during the loop do not touch the
        // list being iterated.
        notif?.getControllers()?.toList()?.forEach { it.removeFrom(launcher, false) }
    }

    override fun startImageLoad(holder: DialogHost): DialogPresenter<out SelectionViewHolder> {
        return NotificationReplyDialog(holder, this)
    }

    fun notifySelection(action: ReplyAction): Boolean {
        // A second selection is refused while one is held. Otherwise it is marked pending, the
        // stale-store check runs, and the reply lookup starts.
        if (selectedNotification.value != null) {
            return false
        }
        pendingAction = true
        setSelectedNotification(action, true)
        updateNotifications()
        return true
    }

    fun hasPendingReply(): Boolean {
        // True only after notifySelection has set pendingAction and a reply is still selected.
        return selectedNotification.value != null && pendingAction
    }

    override fun onRecycled() {
        notifUpdateJob?.cancel()
        super.onRecycled()
    }

    private fun setSelectedNotification(action: ReplyAction?, allowClear: Boolean) {
        if (allowClear) {
            clearStaleSelection()
        }
        selectedNotification.value = action
    }

    // Keeps the stored entry only if it is less than ten minutes old and belongs to this app
    private fun clearStaleSelection() {
        val entry = store.getLastEntry()
        val shortcut = host
        // For example, an entry 300000 ms old for this app is kept. Any of these clears the store:
        // an entry 600000 ms or older, no entry, a host that is not an AppShortcut, or a package
        // mismatch.
        if (!(entry != null && System.currentTimeMillis() - entry.timestamp < 600000 &&
                    shortcut is AppShortcut && AppMatcher.matches(entry.packageName, shortcut.getAppInfo()))
        ) {
            store.clear()
        }
    }

    private fun updateNotifications() {
        if (pendingAction) {
            val action = selectedNotification.value
            // The live notification matching the selected action's controller is looked up. Its
            // content is parsed on the IO dispatcher and then used back on the launcher's context.
            val controller = action?.let { notificationManager.findMatchingNotif(it.controller) }
            if (controller != null) {
                launcher.launch {
                    val parser = withContext(Dispatchers.IO) { controller.buildParser() }
                    val replyAction = parser.getReplyAction()
                    if (replyAction != null) {
                        actions.addItem(NotificationItem(launcher, controller, parser, -1, true, true))
                        loading.value = false
                    }
                    // The selection becomes the parser's reply action, which may be null. The
                    // false argument skips the stale-store check.
                    setSelectedNotification(replyAction, false)
                }
            } else {
                launcher.getActionStore().invalidate()
            }
            return
        }

        launcher.launch {
            // With nothing pending, the full expanded list is fetched. An empty list for an item
            // that has app shortcuts invalidates the store instead of emptying the rows.
            val notifs = notificationManager.getExpandedNotifList(launcher, host.getUserHandle())
            if (notifs.isEmpty() && actions.hasAppShortcuts()) {
                launcher.getActionStore().invalidate()
            } else {
                applyItems(notifs)
            }
        }
    }

    private fun applyItems(notifications: List<NotificationItem>) {
        actions.setNotifications(notifications)

        val showNotifs = shouldShowNotifications() && notifications.isNotEmpty()
        // shouldShowNotifications returns false, so showNotifs is false and the reply is taken
        // only when exactly one notification exists. One notification gives its reply action. Zero
        // or three give null, and the stale-store check always runs here.
        val replyAction = if (notifications.size != 1 && !showNotifs) null else {
            val first = notifications.first()
            first.getController().getReplyAction()
        }
        setSelectedNotification(replyAction, !showNotifs)
        // The loader shows when any notification has a small icon and the debug flag is off.
        val showLoader = notifications.any { it.getParser().getSmallIcon() != null } && !DebugFlags.isEnabled()
        loading.value = showLoader
        if (!FeatureFlags.notificationsDisabled) {
            launcher.getNotificationListener().refreshFor(host.getUserHandle())
        }
    }

    private fun loadNotifications() {
        try {
            notificationManager.getNotif(host.getUserHandle())?.refresh()
        } catch (e: Exception) {
            // Errors from refresh are reported rather than thrown, so construction and updates
            // carry on.
            ErrorReporter.report(e)
        }
    }

    private fun shouldShowNotifications(): Boolean {
        return false
    }

    /** The item the popup belongs to, where it is revealed from, and whether a reply is being typed (for the presenter). */
    val item: ScreenItem get() = host
    val anchorPoint: Point get() = anchor
    val isActionPending: Boolean get() = hasPendingReply()

    /** The app's notifications changed: the rows follow at once when [immediate], else after a short delay. */
    fun setSelected(immediate: Boolean) = onNotificationsChanged(immediate)

    /**
     * The key pairs the host's package name with its user handle to find this item's
     * notifications.
     */
    private fun ScreenItem.getUserHandle() = PackageUserKey(userHandle.packageName, userHandle.userHandle)
    private fun AppShortcut.getAppInfo() = appInfo
    private fun NotificationController.buildParser() = getParsedContent()
    private fun NotificationController.getReplyAction() = getParsedContent().getReplyAction()

    companion object {

    }

}
