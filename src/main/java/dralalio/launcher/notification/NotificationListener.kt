/*
 * Keeps a launcher's notification dots in step with the system's active notifications. System
 * callbacks run either inline or posted to the main-thread handler, depending on
 * FeatureFlags.legacyDispatch. Posts and removals are then gathered into a single batch of one
 * kind, which flushTask applies after 250 ms. Applying a batch feeds NotificationTracker and
 * DotsController, filtered through the latest RankingMap, DismissTracker and the dots preference.
 * A NotificationCallback set in the companion object is attached to the tracker and dots
 * controller when the listener connects, or at once if it already has. Connecting reloads every
 * active notification and starts following media sessions, and disconnecting flushes the batch
 * before clearing that state.
 */
package dralalio.launcher.notification

import android.content.ComponentName
import android.content.Context
import android.content.SharedPreferences
import android.media.session.MediaController
import android.media.session.MediaSessionManager
import android.os.Handler
import android.os.Looper
import android.preference.PreferenceManager
import android.service.notification.NotificationListenerService
import android.service.notification.NotificationListenerService.Ranking
import android.service.notification.NotificationListenerService.RankingMap
import android.service.notification.StatusBarNotification
import app.purchase.DebugFlags
import common.ErrorReporter
import dralalio.launcher.util.FeatureFlags
import dralalio.launcher.util.SwitchCaseException
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class NotificationListener : NotificationListenerService(), MediaSessionManager.OnActiveSessionsChangedListener,
    SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Items per app that back the dots; emptied on reload and on disconnect.
     */
    private val tracker = NotificationTracker()
    lateinit var dotsController: DotsController
    lateinit var preferences: SharedPreferences
    private lateinit var dismissTracker: DismissTracker
    private lateinit var context: Context
    /**
     * Latest map from the system, replaced by each ranking update and by each post that carries
     * one; read when a batch is flushed and on refresh.
     */
    private var rankingMap: RankingMap? = null
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Items removed with a reason while DebugFlags is on, held here until a callback takes them.
     */
    private val queuedItems: MutableList<NotificationItem> = mutableListOf()
    /**
     * True only while bound; while false, a flushed batch shows and hides nothing.
     */
    private var connected = false
    /**
     * Kind of the batch held in pendingNotifications, or null when no flushTask is waiting.
     */
    private var pendingEvent: ListenerEvent? = null
    /**
     * The batch, keyed by notification key, so a key seen twice within 250 ms keeps only its
     * latest StatusBarNotification.
     */
    private val pendingNotifications = mutableMapOf<String, StatusBarNotification>()
    private var dotsEnabled = true
    /**
     * Scratch key refilled by findItemFor on each call instead of allocating a new one.
     */
    private val appInfo = PackageUserKey()

    enum class ListenerEvent { POSTED, REMOVED }

    /**
     * Implemented by the launcher side, which gets the tracker on connect and receives copies of
     * queued items.
     */
    interface NotificationCallback : NotificationTracker.TrackerListener, DotsController.DotsListener {
        fun setTracker(tracker: NotificationTracker)
        fun setQueuedItems(items: MutableList<NotificationItem>)
        /** The system unbound the listener: the callback detaches until it is set again. */
        fun onListenerDisconnected()
    }

    override fun onCreate() {
        super.onCreate()
        // Without legacyDispatch this setup is posted, so the lateinit fields stay unset until it
        // runs; the later callbacks post to the same handler and queue behind it.
        val whenCreated: () -> Unit = {
            context = applicationContext
            preferences = PreferenceManager.getDefaultSharedPreferences(applicationContext)
            preferences.registerOnSharedPreferenceChangeListener(this)
            dotsEnabled = preferences.getBoolean("dralalio.launcher.key.NOTIFICATION_DOTS", false)
            dotsController = DotsController(this)
            dismissTracker = DismissTracker(this)
        }

        if (FeatureFlags.legacyDispatch) {
            whenCreated()
        } else {
            handler.post(whenCreated)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        val whenDestroyed: () -> Unit = {
            preferences.unregisterOnSharedPreferenceChangeListener(this)
            dismissTracker.clear()
        }

        if (FeatureFlags.legacyDispatch) {
            whenDestroyed()
        } else {
            handler.post(whenDestroyed)
        }
    }

    override fun onListenerConnected() {
        super.onListenerConnected()
        // The instance and connected flag are set before reloadNotifications so its batch can be
        // shown, and the callback is attached last so refreshItems and queued items reach it.
        val whenConnected: () -> Unit = {
            setInstance(this)
            connected = true
            dotsController.flushNow()
            reloadNotifications()
            watchMediaSessions(true)
            getCallback()?.also {
                it.setTracker(tracker)
                attachCallback(it)
            }
        }

        if (FeatureFlags.legacyDispatch) {
            whenConnected()
        } else {
            handler.post(whenConnected)
        }
    }

    override fun onListenerDisconnected() {
        super.onListenerDisconnected()
        // The pending batch is flushed while connected is still true, so it is applied before the
        // tracker and dot state are wiped.
        val whenDisconnected: () -> Unit = {
            flushPending()
            setInstance(null)
            connected = false
            tracker.clear()
            dotsController.clearState()
            watchMediaSessions(false)
            getCallback()?.onListenerDisconnected()
        }

        if (FeatureFlags.legacyDispatch) {
            whenDisconnected()
        } else {
            handler.post(whenDisconnected)
        }
    }

    override fun onNotificationPosted(sbn: StatusBarNotification?) {
        handlePosted(sbn, null)
    }

    override fun onNotificationPosted(sbn: StatusBarNotification?, ranking: RankingMap?) {
        handlePosted(sbn, ranking)
    }

    override fun onNotificationRemoved(sbn: StatusBarNotification?) {
        handleRemoved(sbn, null)
    }

    override fun onNotificationRemoved(sbn: StatusBarNotification?, ranking: RankingMap?) {
        // The ranking is ignored and no reason is passed, so queueDelayed is skipped for this
        // overload.
        handleRemoved(sbn, null)
    }

    override fun onNotificationRemoved(sbn: StatusBarNotification?, ranking: RankingMap?, reason: Int) {
        handleRemoved(sbn, reason)
    }

    override fun onNotificationRankingUpdate(ranking: RankingMap?) {
        super.onNotificationRankingUpdate(ranking)
        if (ranking == null) return

        // Marks a refresh but runs it only when a callback is registered; otherwise attachCallback
        // runs refreshItems later.
        val whenUpdated: () -> Unit = {
            rankingMap = ranking
            needsRefresh = true
            if (getCallback() != null) {
                refreshItems()
            }
        }

        if (FeatureFlags.legacyDispatch) {
            whenUpdated()
        } else {
            handler.post(whenUpdated)
        }
    }

    private fun handlePosted(notification: StatusBarNotification?, ranking: RankingMap?) {
        if (notification == null) return

        val whenPosted = { queueNotification(notification, ranking) }

        if (FeatureFlags.legacyDispatch) {
            whenPosted()
        } else {
            handler.post(whenPosted)
        }
    }

    private fun handleRemoved(sbn: StatusBarNotification?, reason: Int?) {
        if (sbn == null) return

        // A removal first flushes any waiting POSTED batch so the two kinds never mix; only the
        // first removal into an empty batch schedules flushTask, and later ones within 250 ms just
        // join it.
        val whenRmoved = {
            if (pendingEvent == ListenerEvent.POSTED) {
                flushPending()
            }
            if (reason != null) {
                // Only the three-argument removal carries a reason.
                queueDelayed(sbn, reason)
            }
            if (pendingNotifications.isEmpty()) {
                pendingEvent = ListenerEvent.REMOVED
                handler.postDelayed(flushTask, 250)
            }
            pendingNotifications[sbn.key] = sbn
        }

        if (FeatureFlags.legacyDispatch) {
            whenRmoved()
        } else {
            handler.post(whenRmoved)
        }
    }

    private val flushTask = Runnable {
        // A null pendingEvent throws here; flushPending returns early in that case, and flushTask
        // is only scheduled after pendingEvent is set.
        when (pendingEvent ?: throw SwitchCaseException(null as String?)) {
            ListenerEvent.POSTED -> {
                pendingNotifications.values.forEach {
                    // getRanking fills the shared scratch Ranking, which NotificationRanking then
                    // reads for this notification.
                    if (matchesRanking(it, rankingMap, ranking)) {
                        val item = NotificationItem(context, it,
                            NotificationRanking(it, ranking))

                        if (connected) {
                            showItem(item)
                        }
                    }
                }
            }

            ListenerEvent.REMOVED -> {
                pendingNotifications.values.forEach {
                    if (connected) {
                        // Only items the tracker already holds get their dots hidden.
                        this@NotificationListener.findItemFor(it)?.also {
                            hideItemDots(it)
                        }
                    }
                }
            }
        }
        // Reset so the next post or removal starts a fresh batch and schedules flushTask again.
        pendingEvent = null
        pendingNotifications.clear()
    }

    // Runs a batch that is still waiting on the handler right away
    private fun flushPending() {
        if (pendingEvent == null) return
        // Removing the delayed post stops the same batch from being applied a second time.
        handler.removeCallbacks(flushTask)
        flushTask.run()
    }

    /**
     * Mirror of the removal path. For example, posts at 0, 100 and 200 ms start one POSTED batch
     * at the first, and all three are shown together at 250 ms.
     */
    private fun queueNotification(sbn: StatusBarNotification, ranking: RankingMap?) {
        if (ranking != null) {
            rankingMap = ranking
        }

        if (pendingEvent == ListenerEvent.REMOVED) {
            flushPending()
        }

        if (pendingNotifications.isEmpty()) {
            pendingEvent = ListenerEvent.POSTED
            handler.postDelayed(flushTask, 250)
        }

        pendingNotifications[sbn.key] = sbn
    }

    /**
     * Set by ranking updates and cleared only when refreshItems runs to its end; an early return
     * for disabled dots or a missing map leaves it set.
     */
    private var needsRefresh = false

    /**
     * Re-ranks every tracked item against rankingMap and re-shows only those whose
     * NotificationRanking changed; items missing from the map are skipped, not hidden.
     */
    private fun refreshItems() {
        if (!needsRefresh || !dotsEnabled) return
        flushPending()
        val ranking = rankingMap ?: return
        val visibleItems = arrayListOf<NotificationItem>()
        for (item in tracker.runningFlag.flatMap { it.items }) {
            if (!ranking.getRanking(item.getKey(), this.ranking)) continue
            val itemRanking = NotificationRanking(item.statusBarNotification, this.ranking)
            if (item.ranking == itemRanking) continue
            // A new item is built from the old one and the new ranking; the tracked item itself is
            // not changed.
            visibleItems.add(NotificationItem(item, itemRanking))
        }
        visibleItems.forEach { showItem(it) }
        needsRefresh = false
    }

    /**
     * One Ranking object reused as the output slot of every RankingMap.getRanking call here.
     */
    private val ranking: Ranking = Ranking()

    private fun showItem(item: NotificationItem) {
        if (!dotsEnabled) return
        // Items that DismissTracker matches are neither tracked nor shown.
        if (dismissTracker.matches(item)) return

        tracker.trackItem(item)
        dotsController.showDot(item, true)
    }

    /**
     * Cancels the item, and first cancels its group summary when no other child of that group is
     * tracked. A failed cancel hides the dot locally and is reported, and the result is true in
     * every case.
     */
    fun dismissItem(item: NotificationItem): Boolean {
        flushPending()
        try {
            if (!item.isSuspendedGroup() && item.groupKey != null) {
                findGroupSummary(item)?.also {
                    cancelNotification(it.getKey())
                }
            }
            cancelNotification(item.getKey())
        }
        catch (e: Exception) {
            hideItemDots(item)
            ErrorReporter.report(e)
        }
        return true
    }

    private fun hideItemDots(item: NotificationItem) {
        if (!dotsEnabled) return
        tracker.logDot(item)
        dotsController.showDot(item, false)
    }

    /**
     * Returns the first summary sharing item's groupKey only when no other child of that group is
     * tracked. With [S summary, A], dismissing A yields S, while with [S, A, B] the loop meets B
     * and returns null; an app with one tracked item also gives null.
     */
    private fun findGroupSummary(item: NotificationItem): NotificationItem? {
        val ranking = tracker.findNotif(item.appInfo) ?: return null
        if (ranking.items.size == 1) return null // Consider single items as non summary

        var summaryItem: NotificationItem? = null
        for (itemInRanking in ranking.items) {
            if (item.groupKey == itemInRanking.groupKey) {
                if (itemInRanking.isSuspendedGroup()) {
                    if (summaryItem == null) {
                        summaryItem = itemInRanking
                    }
                }
                else if (item != itemInRanking) {
                    return null
                }
            }
        }
        return summaryItem
    }

    /**
     * Uses the system's current ranking rather than the cached rankingMap, and fills the given
     * Ranking as scratch.
     */
    fun isVisibleInRanking(sbn: StatusBarNotification, ranking: Ranking): Boolean {
        return matchesRanking(sbn, currentRanking, ranking)
    }

    // Observer
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        when (key) {
            "dralalio.launcher.key.NOTIFICATION_DOTS" -> {
                dotsEnabled = preferences.getBoolean("dralalio.launcher.key.NOTIFICATION_DOTS", false)
                reloadNotifications()
            }
        }
    }

    /**
     * The pending batch is applied before the dots controller gets the new session list; a null
     * list becomes empty.
     */
    override fun onActiveSessionsChanged(controllers: MutableList<MediaController>?) {
        val whenChanged = {
            flushPending()
            dotsController.setDotsEnabled(controllers ?: emptyList())
        }

        if (FeatureFlags.legacyDispatch) {
            whenChanged()
        } else {
            handler.post(whenChanged)
        }
    }

    /** Follows the active media sessions while connected (notification access lets the listener read them). */
    private fun watchMediaSessions(watch: Boolean) {
        val sessions = getSystemService(MediaSessionManager::class.java) ?: return
        if (watch) {
            val component = ComponentName(this, NotificationListener::class.java)
            // Changes arrive on the main handler, and the current sessions are passed in at once
            // rather than waiting for the first change.
            sessions.addOnActiveSessionsChangedListener(this, component, handler)
            onActiveSessionsChanged(sessions.getActiveSessions(component))
        } else {
            sessions.removeOnActiveSessionsChangedListener(this)
        }
    }

    private fun queueDelayed(sbn: StatusBarNotification, reason: Int) {
        // Acts only while DebugFlags is on, and only for an item the tracker still holds.
        if (!DebugFlags.isEnabled()) return

        findItemFor(sbn)?.also {
            it.delay = reason
            it.timestamp = System.currentTimeMillis()
            queuedItems.add(it)
            // Without a callback the item stays in queuedItems until attachCallback hands it over.
            getCallback()?.also {
                flushQueued(it)
            }
        }
    }

    fun getTracker(): NotificationTracker = tracker

    /** Whether the listener is connected and tracks [item], so that it can dismiss it. */
    fun isConnected(item: NotificationItem): Boolean =
        connected && tracker.findNotif(item.appInfo)?.items?.any { it.sameKeyAs(item) } == true

    fun getHandler(): Handler = handler

    /**
     * Finds the first NotificationItem whose key matches the notification's key.
     */
    private fun findItemFor(sbn: StatusBarNotification): NotificationItem? {
        appInfo.updateFrom(sbn)
        val haystack = tracker.findNotif(appInfo)?.items ?: return null
        // The key's hash is computed once and passed to hasKey for each candidate.
        val needle = sbn.key.hashCode()
        return haystack.firstOrNull { it.hasKey(sbn.key, needle) }
    }

    /**
     * Runs on connect or on registration; refreshItems here applies any ranking update that
     * arrived while no callback was set.
     */
    private fun attachCallback(callback: NotificationCallback) {
        tracker.setListener(callback)
        dotsController.setListener(callback)
        refreshItems()
        if (queuedItems.isNotEmpty()) {
            flushQueued(callback)
        }
    }

    private fun flushQueued(callback: NotificationCallback) {
        // The callback receives a copy, so clearing the list afterward leaves its items intact.
        callback.setQueuedItems(ArrayList(queuedItems))
        queuedItems.clear()
    }

    private fun clearState() {
        tracker.setListener(null)
        dotsController.setListener(null)
    }

    /**
     * SecurityException and OutOfMemoryError yield null silently, while any other Exception is
     * reported and also yields null.
     */
    private fun fetchActiveNotifications(): Array<StatusBarNotification>? = try {
        activeNotifications
    } catch (e: SecurityException) {
        null
    } catch (e: OutOfMemoryError) {
        null
    } catch (e: Exception) {
        ErrorReporter.report(e)
        null
    }

    /**
     * Rebuilds the tracker from the system's active notifications. They all go into one POSTED
     * batch shown 250 ms later, each ranked against a single snapshot of currentRanking.
     */
    fun reloadNotifications() {
        flushPending()
        tracker.clear()
        if (!dotsEnabled) return
        fetchActiveNotifications()?.also {
            val rankingSnapshot = currentRanking
            it.forEach {
                queueNotification(it, rankingSnapshot)
            }
        }
    }

    companion object {
        /**
         * Static holders shared across service instances, so a callback can be set before any
         * listener connects.
         */
        private var instanceHolder: NotificationListener? = null
        private var callbackHolder: NotificationCallback? = null

        fun getCallback(): NotificationCallback? {
            return callbackHolder
        }

        fun getInstance(): NotificationListener? {
            return instanceHolder
        }

        /** The running listener service, if connected (as [getInstance]). */
        @get:JvmName("instance")
        val instance: NotificationListener?
            get() = instanceHolder

        fun setInstance(listener: NotificationListener?) {
            instanceHolder = listener
        }

        fun setCallback(callback: NotificationCallback?) {
            callbackHolder = callback
        }

        /**
         * Also detaches the callback from the running instance's tracker and dots controller, if
         * an instance exists.
         */
        fun clearCallback() {
            setCallback(null)
            getInstance()?.clearState()
        }

        /**
         * Attaches at once when a listener is running; otherwise onListenerConnected attaches it
         * through getCallback.
         */
        fun registerCallback(callback: NotificationCallback) {
            setCallback(callback)
            getInstance()?.attachCallback(callback)
        }

        fun getComponentName(context: Context): ComponentName {
            return ComponentName(context, NotificationListener::class.java)
        }

        /**
         * False when the map is null or lacks sbn's key; otherwise scratch now holds that
         * notification's ranking.
         */
        fun matchesRanking(sbn: StatusBarNotification, rankingMap: RankingMap?, scratch: Ranking): Boolean {
            return rankingMap?.getRanking(sbn.key, scratch) ?: false
        }
    }

    /**
     * Hands a copy of the app's tracked items to SmartActionsToUpdateCollector on
     * Dispatchers.Default. After that suspension it reads the tracker again and re-shows only
     * returned items still in the app's current list.
     */
    suspend fun addCustomSmartActions(appInfo: PackageUserKey): Unit {
        val actionsRef = AtomicReference<ArrayList<NotificationItem>?>()
        val actions = tracker.findNotif(appInfo)?.items ?: return
        actionsRef.set(ArrayList(actions))

        val toUpdate = withContext(Dispatchers.Default, SmartActionsToUpdateCollector(actionsRef))

        if (toUpdate.isEmpty()) return

        val ranking = tracker.findNotif(appInfo) ?: return
        val contents = ranking.items

        if (!dotsEnabled) return

        for (action in toUpdate) {
            if (contents.contains(action)) {
                tracker.trackItem(action)
                dotsController.showDot(action, true)
            }
        }
    }
}
