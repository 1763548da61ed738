/*
 * Sends the launcher's analytics events to Firebase Analytics and stores the user's analytics
 * opt-in in shared preferences. Every logging method goes through logEvent, which drops events
 * while LoggingPolicy reports logging disabled. The opt-in flag is written through
 * saveAnalyticsPreference. This instance listens for changes to that flag, so each change switches
 * Firebase Analytics and Crashlytics collection on or off. Opening an item also writes a history
 * entry on the IO dispatcher and then re-sorts the item model.
 */
package app.purchase

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.text.TextUtils
import dralalio.launcher.R
import dralalio.launcher.core.Launcher
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.notification.NotificationController
import dralalio.launcher.dialog.DialogManager
import dralalio.launcher.widget.ResizableWidget
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The opt-in reads, the opt-in writes and the change listener all use the one preferences instance
 * passed in here.
 */
class EventLogger(context: Context, private val mPreferences: SharedPreferences) : SharedPreferences.OnSharedPreferenceChangeListener {
    
    companion object {
        // region Constants
        private const val ANALYTICS_KEY = "dralalio.launcher.key.ANALYTICS"
        /**
         * Names of the parameters put into event bundles; the constants from NOTIF_POSITIVE down
         * are the event names themselves.
         */
        private const val INFO_TYPE_KEY = "info_type"
        private const val SEARCH_KEY = "search_term"
        private const val LOCATION_KEY = "location"
        private const val VALUE_KEY = "value"
        private const val WIDGET_KEY = "widget_component"
        private const val NOTIF_POSITIVE = "notif_dialog_positive"
        private const val NOTIF_NEGATIVE = "notif_dialog_negative"
        private const val NOTIF_NEUTRAL = "notif_dialog_neutral"
        private const val OPEN_ACTION = "open_action"
        private const val OPEN_ITEM = "open_item"
        private const val SEARCH = "search"
        private const val WIDGET_ADD = "widget_add"
        private const val ADDED_TO_FAVORITE = "added_to_favorites"
        // Minimum time in milliseconds between two logged "open_action" events
        private const val OPEN_ANDROID_DELTA = 180000L
        // endregion Constants
    }
    
    // region Members
    private var lastOpenActionTime: Long = 0
    private val mFirebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(context)
    // endregion Members
    
    // region Ctor
    init {
        // Because of this registration, any write to the opt-in key in these preferences reaches
        // onSharedPreferenceChanged, whether it comes from this class or from elsewhere.
        mPreferences.registerOnSharedPreferenceChangeListener(this)
    }
    // endregion Ctor
    
    // region Functions
    fun logTrackedEvent(event: TrackedEvent) {
        // An event for which the mapper returns null is not logged.
        TrackedEventKeys.getDetailsKey(event)?.let { logEvent(it) }
    }
    
    fun logNotificationDialogAction(positive: Boolean) {
        // Any false value maps to the negative event; the neutral button is logged by its own
        // method.
        val evtName = when (positive) {
            true -> NOTIF_POSITIVE
            else -> NOTIF_NEGATIVE
        }
        logEvent(evtName)
    }
    
    /** Logs how the launcher was entered: [entryPoint] and, when known, the [source]. */
    fun logEntry(source: String?, entryPoint: EntryPoint) {
        // The entry point is sent as its enum constant name in lower case. A null source is left
        // out of the bundle rather than stored as null.
        val params = Bundle().apply {
            putString("entry_point", entryPoint.name.lowercase())
            if (source != null) putString("source", source)
        }
        logEvent("entry", params)
    }

    fun logNotificationDialogNeutral() {
        logEvent(NOTIF_NEUTRAL)
    }
    
    fun logEvent(name: String, params: Bundle = Bundle()) {
        // This global policy is the only gate here; the user's opt-in takes effect through the
        // Firebase collection flags instead.
        if (!LoggingPolicy.isLoggingDisabled()) {
            mFirebaseAnalytics.logEvent(name, params)
        }
    }
    
    /** Logs that the user opened the onboarding bundle from its card ([source] names the event). */
    fun logOpenBundle(source: String) = logEvent(source)

    /**
     * Limits open_action to at most one event per three minutes. The field holds the earliest time
     * after which another event may be logged, set to now plus 180000 ms. For example, a call at
     * 1,000,000 ms logs the event and stores 1,180,000, so calls up to and including 1,180,000 ms
     * are ignored.
     */
    fun logOpenAction() {
        val currentTime = System.currentTimeMillis()
        if (currentTime > lastOpenActionTime) {
            lastOpenActionTime = currentTime + OPEN_ANDROID_DELTA
            
            logEvent(OPEN_ACTION)
        }
    }
    
    fun saveAnalyticsPreference(enable: Boolean) {
        // apply() writes asynchronously; the change listener on this instance then updates the
        // collection flags.
        with(mPreferences.edit()) {
            putBoolean(ANALYTICS_KEY, enable)
            apply()
        }
    }
    
    fun logSearch(query: String?) {
        // TextUtils.isEmpty is true for both null and "", so neither is logged.
        if (!TextUtils.isEmpty(query)) {
            val bundle = Bundle().apply { putString(SEARCH_KEY, query) }
            
            logEvent(SEARCH, bundle)
        }
    }
    
    fun logWidgetAdded(widget: ResizableWidget?) {
        if (widget != null) {
            val bundle = Bundle().apply {
                putString(WIDGET_KEY, widget.helper.getProviderComponent().flattenToShortString())
            }
            
            logEvent(WIDGET_ADD, bundle)
        }
    }
    
    fun logActionItemOpened(
            host: LauncherHost,
            item: ScreenItem,
            scrollListener: ScrollItemListener?,
            notificationController: NotificationController? = null
                           ) {
        val countdownState = CountdownState()
        countdownState.startTime = System.currentTimeMillis()
        val logInfoType = host.remoteConfig.shouldLogInfoType()
        // Only the logging depends on this result; the history update below runs on every call.
        if (item.tryUpdateActionTime(countdownState.startTime)) {
            // Remote config decides whether info_type is logged, independently of the open_item
            // event.
            if (logInfoType) {
                val enableBundle = Bundle().apply {
                    putInt(INFO_TYPE_KEY, item.dataId)
                }
                
                logEvent("open_action_item", enableBundle)
            }
            
            val locationBundle = Bundle().apply {
                putString(LOCATION_KEY, ItemLocations.describe(host, scrollListener))
            }
            
            logEvent(OPEN_ITEM, locationBundle)
        }
        
        // The history update is launched in the host's coroutine scope, so this method returns
        // before the database work finishes.
        host.launch { 
            updateActionTime(countdownState, item, host)
        }
    }
    
    /**
     * Records the launch of [item] at the time it was opened in the launch history (most used apps, usage stats); the
     * usage ranks are then computed anew ([MostUsedApps]) and the lists sorted by them.
     */
    private suspend fun updateActionTime(state: CountdownState, item: ScreenItem, host: LauncherHost) {
        // The insert runs before the suggestion rebuild, so the rebuild sees the new row. Resort
        // runs afterwards, back on the launching coroutine's dispatcher.
        withContext(Dispatchers.IO) {
            host.database.historyDao().insert(HistoryEntry(state.startTime, item.itemInfoId, 0))
            host.mostUsedApps.buildSuggestions()
        }
        host.itemModel.resort()
    }

    fun logAddedToFavorites(position: Int) {
        val bundle = Bundle().apply { putInt(VALUE_KEY, position) }
        
        logEvent(ADDED_TO_FAVORITE, bundle)
    }

    /**
     * Reads the instance id on Dispatchers.IO, so it must be called from a coroutine.
     */
    suspend fun getAnalyticsId(): String? {
        return withContext(Dispatchers.IO) {
            mFirebaseAnalytics.getFirebaseInstanceId()
        }
    }

    /**
     * Button labels depend on the current opt-in: how_to_disable and cancel when it is enabled,
     * otherwise how_to_enable and never_enable. Positive always opts in and negative always opts
     * out, both through applyAnalyticsEnabled.
     */
    fun showNotificationDialog(launcher: Launcher) {
        val enableNotification = launcher.context.getString(R.string.ENABLE_NOTIFICATION)
        DialogManager.show(launcher.activity) {
            setMessageRes(R.string.notification_usage_details_msg)
            title = enableNotification
            setPositiveButtonRes(when {
                isAnalyticsEnabled() -> R.string.how_to_disable
                else -> R.string.how_to_enable
            }) { _, _ ->
                applyAnalyticsEnabled(true)
            }
            setNegativeButtonRes(when {
                isAnalyticsEnabled() -> R.string.cancel
                else -> R.string.never_enable
            }) { _, _ ->
                applyAnalyticsEnabled(false)
            }
        }
    }

    /** The analytics opt-in prompt, as the settings open it. */
    fun showAnalyticsPrompt(launcher: Launcher) = showNotificationDialog(launcher)

    /** Logs a click on the settings row [name]. */
    fun logPrefClick(name: String) = logEvent(name)

    /**
     * Defaults to true, so a user who never chose counts as opted in.
     */
    fun isAnalyticsEnabled(): Boolean {
        return mPreferences.getBoolean(ANALYTICS_KEY, true)
    }
    
    private fun applyAnalyticsEnabled(enable: Boolean) {
        // analytics_disabled is logged before the preference is saved, while collection is still
        // on. analytics_enabled is logged only after saving. When the value does not change,
        // confirming an existing opt-in logs analytics_keep_enabled, and repeating an opt-out logs
        // nothing.
        if (isAnalyticsEnabled() != enable) {
            if (!enable) {
                logEvent("analytics_disabled")
            }
            
            saveAnalyticsPreference(enable)
            
            if (enable) {
                logEvent("analytics_enabled")
            }
        } else {
            when {
                enable -> logEvent("analytics_keep_enabled")
            }
        }
    }
    
    private fun applyCollectionEnabled(enable: Boolean) {
        // Analytics and Crashlytics collection always follow the same flag.
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(enable)
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(enable)
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
        // Changes to other keys are ignored. The new value is read back from the preferences
        // rather than passed in.
        if (key == ANALYTICS_KEY) {
            applyCollectionEnabled(isAnalyticsEnabled())
        }
    }
    // endregion Functions
}

/** The item-detail actions whose use is logged ([EventLogger.logTrackedEvent]), and their event names. */
typealias TrackedEvent = DetailType
typealias TrackedEventKeys = DetailStringMapper
