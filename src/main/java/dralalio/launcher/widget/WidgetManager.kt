package dralalio.launcher.widget

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.TransactionTooLargeException
import android.view.View
import dralalio.launcher.R
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.util.BuildFlags
import dralalio.launcher.util.SwitchCaseException
import common.ActivityResults
import common.AppInfo
import dralalio.launcher.widget.WidgetComponentKey as ComponentKey
import common.ErrorReporter
import common.ForegroundState
import app.purchase.ItemInfo
import dralalio.launcher.widget.CurrentDock as ScrollActions
import dralalio.launcher.widget.WidgetDock as SingletonFeed
import android.os.UserManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.ArrayList

/**
 * Holds at most one pending creation request at a time. It is driven by activity results, the
 * confirmation dialog and the activity host.
 */
open class WidgetManager(val core: LauncherHost) : SingletonFeed.FeedListener, ActivityResults.Handler, ForegroundState.Listener {
    internal val context: Context = core.context
    private val userManager: UserManager = core.userManager
    protected val appWidgetManager: AppWidgetManager = AppWidgetManager.getInstance(context)
    private val host: RowState = RowState(core)

    private var pendingRequest: PendingRequest? = null

    init {
        core.itemCollection.current.addListener(this)
        core.activityHost.addResultHandler(this)
        core.activityHost.foregroundState.addListener(this)
    }

    /**
     * Waits for an activity and continues the pending request with it.
     */
    private fun subscribeToUi() {
        // If the activity reference has already been cleared, the request stays pending.
        core.activityHost.withActivity { ref ->
            val activity = ref.get()

            if (activity != null) {
                handlePendingRequest(activity)
            }
        }
    }

    /**
     * Initiates request to launch the widget creation flow.
     *
     * @param info App Widget provider.
     * @param activity Activity to continue the request with, or null to wait for one.
     * @param checkPrimary Whether the configuration activity may be started.
     * @param showConfig Whether to show the confirmation dialog first when the scope has a feed.
     * @param callback Callback interface for things to do after.
     * @param optionsBundle Options passed when binding the widget id.
     * @param scrollContext Scope of the request, the current dock by default.
     */
    fun requestCreateWidget(info: AppWidgetProviderInfo, activity: Activity? = null, checkPrimary: Boolean = true, showConfig: Boolean = true, callback: Callback? = null, optionsBundle: Bundle? = null, scrollContext: ScrollActions = core.itemCollection.current) {
        // A new request replaces any request still pending; the replacement is reported, not
        // thrown.
        if (pendingRequest != null) { // dropped request
            ErrorReporter.report(RuntimeException("old pending request got thrown away"))
        }

        if (callback != null && !callback.canProceed()) {
            return
        }

        val hasFeed = scrollContext.hasFeed()

        val requestCode: Int
        val newRequest: PendingRequest
        // With a feed in scope the user confirms first. No widget id is allocated until then, so a
        // dismissed dialog leaves nothing to release.
        if (showConfig && hasFeed) {
            newRequest = PendingWidgetRequest(REQUEST_TERMS, providerInfo = info, callback = callback, isConfigureAllowed = checkPrimary, scope = scrollContext)
        } else {
            val target = info.provider
            val newId = host.allocateAppWidgetId()

            // If binding is allowed at once, the flow waits for the configure activity when it may
            // run; otherwise the widget is added now and no request stays pending. If binding is
            // not allowed, the user is asked through ACTION_APPWIDGET_BIND.
            requestCode = if (appWidgetManager.bindAppWidgetIdIfAllowed(newId, target, optionsBundle)) {
                if (checkPrimary && info.configure != null) {
                    REQUEST_START_CONFIG
                } else {
                    onItemsRemoved(newId, info, callback)

                    return
                }
            } else {
                REQUEST_ASK_USER
            }

            newRequest = PendingWidgetRequest(requestCode, newId, info, callback, checkPrimary, scrollContext)
        }

        // Stored before handling, since handlePendingRequest and the later activity result both
        // read it.
        pendingRequest = newRequest

        if (activity != null) { // attached
            handlePendingRequest(activity)
        } else { // detached
            // The request stays pending until an activity is available. A later request replaces
            // it.
            subscribeToUi()
        }
    }

    /**
     * Continues the pending request with the given activity: starts the configuration activity,
     * asks the user to allow binding or shows the confirmation dialog.
     */
    fun handlePendingRequest(activity: Activity) {
        val request = pendingRequest ?: return

        when (request) {
            is PendingWidgetRequest -> {
                when (request.requestCode) {
                    REQUEST_START_CONFIG -> {
                        if (!request.isConfigureAllowed) {
                            throw IllegalStateException("widget configuration not allowed")
                        }

                        // The request is kept only while the configure activity is running, so its
                        // result can find it.
                        if (!startConfigureActivity(activity, request.widgetId, request.requestCode)) {
                            pendingRequest = null
                        }
                    }
                    REQUEST_ASK_USER -> {
                        val currentInfo = request.providerInfo

                        // The provider's profile goes with the bind request, so the provider is
                        // bound for the user it belongs to.
                        val intent = Intent(AppWidgetManager.ACTION_APPWIDGET_BIND)
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, request.widgetId)
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, currentInfo.provider)
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER_PROFILE, currentInfo.getProfile())

                        try {
                            activity.startActivityForResult(intent, REQUEST_ASK_USER)
                        } catch (e: ActivityNotFoundException) {
                            // The error is shown and the request is dropped.
                            ErrorReporter.reportAndShow(context, e)
                            pendingRequest = null
                        }
                    }
                    REQUEST_TERMS -> {
                        // Cleared before the dialog shows. The dialog carries the request itself
                        // and continues through startWidgetConfiguration, which starts a fresh
                        // request.
                        pendingRequest = null

                        core.dialogManager.show(ConfirmAddWidgetLambda(request, this, activity))
                    }
                    REQUEST_AFTER_ASK_USER_START_CONFIG -> {
                        if (!request.isConfigureAllowed) {
                            throw IllegalStateException("widget configuration not allowed")
                        }

                        // The request is cleared whether or not the activity started. Its result
                        // is consumed in onActivityResult without a request.
                        startConfigureActivity(activity, request.widgetId, request.requestCode)

                        pendingRequest = null
                    }
                    else -> throw SwitchCaseException(request.requestCode)
                }
            }
            else -> throw SwitchCaseException(request.toString())
        }
    }

    /**
     * Launches the option activity to configure a widget.
     */
    private fun startConfigureActivity(activity: Activity, appWidgetId: Int, requestCode: Int): Boolean {
        return try {
            // Any exception counts as failure: the error is shown, and false tells the caller to
            // drop the request.
            host.startAppWidgetConfigureActivityForResult(activity, appWidgetId, 0, requestCode, null)

            true
        } catch (e: Exception) {
            ErrorReporter.showError(context)

            false
        }

    }

    /**
     * The host listens only while in the foreground: it stops on pause and starts again on resume.
     */
    override fun onPause() {
        setListening(false)
    }

    /**
     * Starts or stops the host listening.
     * @param start Flag to start listening or not.
     */
    private fun setListening(start: Boolean) {
        host.setListening(start)
    }

    override fun onRequestPermissionResult(activity: Activity, requestCode: Int, permission: String, granted: Boolean): Boolean { return false }

    override fun onResumeTick(resumedAt: Long) {
        setListening(true)
    }

    /**
     * @return The widget providers of the given app, or of all profiles when no app is given
     */
    protected open fun getInstalledProviders(app: AppInfo?): List<AppWidgetProviderInfo> {
        if (app == null) {
            // Get all providers for all the available profiles.
            val providers = ArrayList<AppWidgetProviderInfo>()

            core.userManager.profiles.forEach {
                providers.addAll(appWidgetManager.getInstalledProvidersForProfile(it))
            }

            return providers
        } else { // Get providers of the specified app in its profile only.
            val providers = ArrayList(appWidgetManager.getInstalledProvidersForProfile(app.userHandle))

            // Filters a copy down to providers of the app's package, so the list AppWidgetManager
            // returned is left as it was.
            providers.iterator().apply {
                while (hasNext()) { if (next().provider.packageName != app.packageName) remove() }
            }

            return providers
        }
    }

    fun loadInstalledProviders(): List<AppWidgetProviderInfo> {
        val providers = ArrayList<AppWidgetProviderInfo>()

        try {
            userManager.profiles.forEach {
                providers.addAll(appWidgetManager.getInstalledProvidersForProfile(it))
            }
        } catch (e: TransactionTooLargeException) {
            // Any providers gathered before the failure are discarded.
            return emptyList()
        }

        return providers
    }

    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // This result only confirms that the configure activity returned. The request is cleared
        // and nothing else runs.
        if (requestCode == REQUEST_AFTER_ASK_USER_START_CONFIG) {
            pendingRequest = null

            return true
        }

        if (requestCode != REQUEST_START_CONFIG && requestCode != REQUEST_ASK_USER) {
            return false
        }

        val request = pendingRequest ?: return false

        // Cleared before dispatch because a granted bind with a configure activity stores a new
        // START_CONFIG request below and continues it at once. Clearing afterwards would drop that
        // new request.
        pendingRequest = null

        when (request) {
            is PendingWidgetRequest -> {
                when (requestCode) {
                    REQUEST_START_CONFIG -> if (resultCode == Activity.RESULT_OK) {
                        onItemsRemoved(request.widgetId, request.providerInfo, request.callback)
                    }
                    REQUEST_ASK_USER -> if (resultCode == Activity.RESULT_OK) {
                        if (request.providerInfo.configure != null && request.isConfigureAllowed) {
                            pendingRequest = PendingWidgetRequest(REQUEST_START_CONFIG, request.widgetId, request.providerInfo, request.callback, request.isConfigureAllowed, request.scope)

                            handlePendingRequest(activity)
                        } else {
                            onItemsRemoved(request.widgetId, request.providerInfo, request.callback)
                        }
                    }
                    else -> return false
                }

                // The id comes from the result extras when present, else the request's own id, so
                // a result without the extra counts as a match.
                val appWidaetIdfromBindResult = data?.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, request.widgetId) ?: request.widgetId

                // Success needs RESULT_OK, a real id, and the same id that was allocated. Any
                // other outcome releases the allocated id, and also a differing returned id, so
                // neither stays bound.
                if (appWidaetIdfromBindResult != -1 && request.widgetId == appWidaetIdfromBindResult && resultCode == Activity.RESULT_OK) {
                    val callback = request.callback
                    if (callback == null || callback.canProceed()) {
                        // success
                    } else {
                        // The callback withdrew after the flow finished, so the bound id is
                        // released.
                        deleteWidgetId(request.widgetId)
                    }
                } else {
                    deleteWidgetId(request.widgetId)

                    if (request.widgetId != appWidaetIdfromBindResult) {
                        deleteWidgetId(appWidaetIdfromBindResult)
                    }
                }
            }
            else -> throw SwitchCaseException(request.toString())
        }

        return true
    }

    /**
     * Stores the new alignment on the current home widget, refreshes the widget state and
     * saves the alignment in the database.
     */
    fun updateHomeWidgetAlignment(widthAlign: Int) {
        val oldItem = core.itemCollection.current.item

        // Nothing happens when the alignment is unchanged or the current item is not a widget.
        if (oldItem is WidgetItemInfo && oldItem.sizeMode != widthAlign) {
            oldItem.sizeMode = widthAlign

            // The view refreshes from the in-memory value before the database write. A failed
            // write is only reported.
            refresh()

            core.launch {
                withContext(Dispatchers.IO) {
                    try {
                        core.database.widgets.setAlignment(oldItem.key.id, widthAlign)
                    } catch (e: Exception) {
                        ErrorReporter.report(e)
                    }
                }
            }
        }
    }

    /**
     * Deletes the widget id from the host; -1 is ignored.
     */
    fun deleteWidgetId(id: Int) {
        if (id != -1) {
            host.deleteAppWidgetId(id)
        }
    }

    /**
     * Removes a replaced item: a widget is deleted from the database and its widget id is released.
     */
    internal suspend fun removeFeedDependentItemInfo(item: ItemInfo) {
        withContext(Dispatchers.IO) {
            try {
                // type 1 marks a widget item
                if (item.key.type == 1) {
                    val database = core.database
                    database.widgets.delete(item.key.id)
                    database.widgetHosts.updateWidget(item.key.id, 0)
                }
            } catch (e: Exception) {
                ErrorReporter.report(e)
            }

            // Runs even when the database delete failed, so the store forgets the item either way.
            core.itemStore.onItemRemoved(item.key)
        }

        if (item.key.type == 1) {
            // Released after the IO block. Items of type 1 must be WidgetItemInfo, or the cast
            // throws ClassCastException.
            core.widgetManager.deleteWidgetId((item as WidgetItemInfo).widgetId)
        }
    }

    /**
     * Adds the bound widget to the current dock.
     */
    private fun onItemsRemoved(id: Int, info: AppWidgetProviderInfo, callback: Callback?) {
        // -1 is the no-id marker used by PendingWidgetRequest and deleteWidgetId.
        if (id == -1) {
            throw IllegalArgumentException("id invalid")
        }

        if (callback != null && !callback.canProceed()) {
            return
        }

        // The widget goes to the dock that is current at this call.
        val dock = core.itemCollection.current

        // Adding runs in a coroutine of the host, so this returns before the widget is stored.
        core.launch(block = AddWidgetCoroutine(this, info, id, dock, callback))
    }

    fun setSizeModeFlag(observer: RowState.Observer) {
        host.setFlag(observer)
    }

    fun getTitleRes(): Int {
        return if (core.itemCollection.current.hasFeed()) {
            R.string.add_widget_to_primary
        } else {
            R.string.add_widget_to_any_dock
        }
    }

    /**
     * Creates the view for a widget item. A new widget id is bound first when the item asks for it.
     *
     * Returns null in safe mode or when the widget has no provider.
     */
    fun createWidgetView(item: WidgetItemInfo, source: ItemHostWidget): AutoAdvanceWidgetHostView? {
        // No widget views are made in safe mode.
        if (core.context.packageManager.isSafeMode) {
            return null
        }

        // With flag 2 there is never provider info, and with flag 1 the provider is looked up by
        // component. Otherwise the info comes from the bound id.
        val info: AppWidgetProviderInfo? = when {
            item.hasFlag(2) -> {
                null
            }
            item.hasFlag(1) -> {
                item.let {
                    findProviderInfo(it.componentName)
                }
            }
            else -> appWidgetManager.getAppWidgetInfo(item.widgetId)
        }

        // Only items with mode flags set and without flag 2 are bound or resolved here.
        if (!(item.hasFlag(2) || item.isFlagsClear)) {
            if (info == null) {
                return null
            }

            if (item.hasFlag(1)) {
                if (!item.hasFlag(16)) {
                    // Flag 16 is set straight after allocation, so later calls do not allocate
                    // another id for this item.
                    item.widgetId = host.allocateAppWidgetId()

                    item.setFlag(16, true)

                    val newIdAllowedBind: Boolean
                    val intactRebindRequest = item.hasFlag(32)
                    // With flag 32, the extras saved in the item's intent are passed as bind
                    // options.
                    val savedBundle = if (intactRebindRequest) {
                        item.intent?.extras
                    } else {
                        null
                    }

                    item.componentName.let {
                        newIdAllowedBind = appWidgetManager.bindAppWidgetIdIfAllowed(
                                item.widgetId,
                                it.user,
                                it.componentName,
                                savedBundle
                        )
                    }

                    // The saved intent and flag 32 are cleared whether or not binding was allowed.
                    with (item) {
                        intent = null
                        setFlag(32, false)
                    }

                    if (newIdAllowedBind) { // success

                        item.clearModeFlags()

                        // info is non-null here, as checked above. When saved options were
                        // restored, configuration is not requested again.
                        if (info.configure != null && !intactRebindRequest) {
                            item.setFlag(4, true)
                        }
                    }
                }
            } else if (item.hasFlag(4) && info.configure == null) {
                // An item waiting for configuration whose provider has no configure activity
                // becomes a plain widget.
                item.clearModeFlags()
            }
        }

        val hostView: AutoAdvanceWidgetHostView

        // Only items with all mode flags clear get a real host view; all others show a
        // placeholder.
        if (item.isFlagsClear) {
            hostView = if (info != null) {
                item.applyProviderInfo(info)

                host.createWidgetView(context, item.widgetId, info) ?: return null
            } else {
                // Posted to the item's view, so setItem runs after this view creation returns, not
                // during it.
                source.itemView.post {
                    core.itemCollection.setItem(item)
                }

                return null
            }
        } else {
            item.applyProviderInfo(info ?: AppWidgetProviderInfo()) // the placeholder's size limits: the provider's or the least
            hostView = PlaceholderWidgetView(core)
        }

        hostView.visibility = View.VISIBLE
        hostView.isFocusable = true
        // The item is kept as the tag so the view can be mapped back to it.
        hostView.tag = item
        hostView.setWidgetViewHolder(source)
        hostView.setPadding(0, 0, 0, 0)

        return hostView
    }

    fun setSelectedState(observer: RowState.Observer) {
        host.setSelectedState(observer)
    }

    /**
     * Finds the installed [AppWidgetProviderInfo] of the given component, if available.
     */
    fun findProviderInfo(component: ComponentKey): AppWidgetProviderInfo? {
        // The first provider with the same component wins. The search covers the component's app,
        // or all profiles when it has none.
        for (provider in getInstalledProviders(component.appInfo)) {
            if (component.componentName == provider.provider) {
                return provider
            }
        }

        return null
    }

    /**
     * Stops the host listening and drops its views.
     */
    fun release() {
        // Listening stops before the views are dropped.
        host.stopListening()
        host.clearViews()
    }

    fun startListening() {
        host.startListening()
    }

    override fun onReplaced(flags: Int, old: ItemInfo?, newValue: ItemInfo?) {
        core.launch {
            // Only the old item is cleaned up; flags and the new value are not used.
            old?.let {
                removeFeedDependentItemInfo(it)
            }
        }
    }

    /** The host, under the name the widget add flow uses. */
    val appComponent: LauncherHost
        get() = core

    /** The title of the widget picker: replace the home widget, or add one. */
    val titleResId: Int
        get() = getTitleRes()

    fun widgetTitleRes(): Int = getTitleRes()

    /** [listener] lists the providers again when they change. */
    fun addListener(listener: RowState.PreviewListener) {
        host.setFlag(listener)
    }

    fun removeListener(listener: RowState.PreviewListener) {
        host.setSelectedState(listener)
    }

    /** Shows the home widgets again (a widget was added, or its alignment changed). */
    fun refresh() {
        core.homeController.refresh()
    }

    /** Starts adding the widget of provider [info] (a picker row was tapped), with the activity in front if any. */
    fun addWidget(info: AppWidgetProviderInfo) {
        requestCreateWidget(info, core.activity)
    }

    /**
     * Binds and adds the widget of [info] for [activity] (a pin-widget request): [checkPrimary] lets its configure
     * activity run; [options] go with the binding.
     */
    fun configure(info: AppWidgetProviderInfo, activity: Activity, checkPrimary: Boolean, callback: Callback?, options: Bundle?) {
        requestCreateWidget(info, activity, checkPrimary, callback = callback, optionsBundle = options)
    }

    /**
     * Continues a request the user confirmed: adds the widget of [info] without asking again.
     * [widgetId] is the id the request had allocated, if any (-1: none); the new request binds its own.
     * [checkPrimary]: the request's own choice whether the configure activity may run (a pin request's may not).
     */
    fun startWidgetConfiguration(info: AppWidgetProviderInfo, activity: Activity, widgetId: Int, showConfig: Boolean, callback: Callback?, checkPrimary: Boolean) {
        // Releases the id the confirmed request held; -1 is ignored.
        deleteWidgetId(widgetId)
        requestCreateWidget(info, activity, checkPrimary, showConfig = showConfig, callback = callback)
    }

    abstract class PendingRequest(val requestCode: Int, val scope: ScrollActions)

    class PendingWidgetRequest (
            requestCode: Int,
            val widgetId: Int = -1,
            val providerInfo: AppWidgetProviderInfo,
            val callback: Callback?,
            /**
             * Whether the configuration activity may be started.
             */
            val isConfigureAllowed: Boolean = true,

            scope: ScrollActions
    ) : PendingRequest(requestCode, scope)

    /**
     * canProceed is asked before a request starts, before adding, and after the result. False at
     * any point ends the flow.
     */
    interface Callback {
        fun onWidgetBound(appWidgetId: Int)

        /**
         * @return false if the request should be dropped
         */
        fun canProceed(): Boolean
    }

    /**
     * Values must stay distinct, since onActivityResult tells the flow's steps apart by request
     * code.
     */
    companion object {
        /**
         * Request codes of the widget creation flow.
         */
        private const val REQUEST_START_CONFIG = 5397
        private const val REQUEST_ASK_USER = 5398
        private const val REQUEST_TERMS = 5399
        private const val REQUEST_AFTER_ASK_USER_START_CONFIG = 5401

        /**
         * FeatureFlagsWidgetManager is used when feature flags are enabled in the build.
         */
        fun create(core: LauncherHost): WidgetManager =
                if (BuildFlags.featureFlagsEnabled) FeatureFlagsWidgetManager(core) else WidgetManager(core)
    }
}
