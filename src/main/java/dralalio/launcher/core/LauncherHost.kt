package dralalio.launcher.core

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.LauncherApps
import android.content.res.Resources
import android.os.UserManager
import androidx.lifecycle.MutableLiveData
import app.purchase.VoteDataConverter
import dralalio.launcher.backend.model.common.webSocketResponses
import app.purchase.ContextualProfilesManager
import app.purchase.ScrollbarListener
import dralalio.launcher.icon.IconPackPicker
import dralalio.launcher.scrollbar.InsetsListener
import dralalio.launcher.ui.BackHandler
import dralalio.launcher.ui.FabActions
import dralalio.launcher.ui.HomeActivityState
import dralalio.launcher.ui.HostState
import app.purchase.ActionStore
import app.purchase.AtAGlanceManager
import app.purchase.CalendarManager
import app.purchase.ClockWidget
import app.purchase.DesktopConfig
import app.purchase.DeviceInfo
import app.purchase.HeaderModel
import app.purchase.HomeLifecycle
import app.purchase.HostActions
import app.purchase.PurchaseHistory
import app.purchase.ItemMenu
import app.purchase.IconTheme
import app.purchase.FeedManager
import app.purchase.HiddenApps
import app.purchase.LauncherSettings
import app.purchase.MostUsedApps
import app.purchase.SearchHistory
import app.purchase.SesameSearch
import app.purchase.SettingsChanges
import app.purchase.LauncherState
import app.purchase.PendingDialogs
import app.purchase.PermissionManager
import app.purchase.PermissionRequester
import app.purchase.ScrollActions
import app.purchase.TapVibrator
import app.purchase.UserProfiles
import dralalio.launcher.notification.ItemUpdater
import dralalio.launcher.notification.NotificationManager
import dralalio.launcher.notification.ReplyController
import dralalio.launcher.notification.ToggleStore
import dralalio.launcher.ui.LayoutSettings
import dralalio.launcher.weather.NetworkState
import dralalio.launcher.weather.ServerConnection
import dralalio.launcher.weather.WeatherManager
import dralalio.launcher.widget.ItemCollection
import dralalio.launcher.widget.WidgetLayoutConfig
import dralalio.launcher.widget.WidgetManager
import dralalio.launcher.widget.WidgetUpdater
import app.purchase.AppManager
import app.purchase.AppRater
import app.purchase.DensityUtil
import app.purchase.EventBus
import app.purchase.EventLogger
import app.purchase.HomeController
import app.purchase.HomeItems
import dralalio.launcher.notification.NotificationDotsManager
import app.purchase.ItemModel
import app.purchase.ItemFeeds
import app.purchase.LayoutMetrics
import app.purchase.PurchaseModel
import app.purchase.QueryNormalizer
import app.purchase.ShortcutHost
import app.purchase.ThemingManager
import app.purchase.UpdateChecker
import common.ActiveUsers
import common.ActivityHandler
import common.ActivityHolder
import common.FeatureAccess
import common.Permissions
import common.ActivityResults
import dralalio.launcher.dialog.DialogManager
import dralalio.launcher.icon.IconLoader2
import dralalio.launcher.icon.IconManager
import dralalio.launcher.icon.IconSettings
import dralalio.launcher.lock_screen.LockScreenManager
import dralalio.launcher.savesystem.Database
import dralalio.launcher.settings.DemoHost
import dralalio.launcher.settings.LayoutController
import dralalio.launcher.settings.LegacyShortcuts
import dralalio.launcher.savesystem.RemoteConfigManager
import dralalio.launcher.text.CustomFontManager
import dralalio.launcher.ui.BaseActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient

/** The names under which callers reach the host: one type. */
typealias Launcher = LauncherHost
typealias AppContext = LauncherHost
typealias LauncherContext = LauncherHost
typealias LauncherScope = LauncherHost
typealias AppCore = LauncherHost

/**
 * The launcher's central object, built once at boot from what [BootManager] loaded: it holds the preferences,
 * remote config and database and every part of the launcher that works with them, and is the scope of their work.
 * The parts are created when first used.
 */
class LauncherHost(info: BootInfo) : CoroutineScope by MainScope() {
    class BootInfo(
        val context: Context,
        val prefs: SharedPreferences,
        val remoteConfig: RemoteConfigManager,
        val databaseHolder: DatabaseHolder
    )

    val appContext: Context = info.context
    val context: Context get() = appContext
    val resources: Resources get() = appContext.resources
    val launcherPackageName: String = appContext.packageName

    val preferences: SharedPreferences = info.prefs
    val prefs: SharedPreferences get() = preferences
    val remoteConfig: RemoteConfigManager = info.remoteConfig
    val databaseHolder: DatabaseHolder = info.databaseHolder
    val database: Database get() = databaseHolder.database

    val userManager: UserManager = appContext.getSystemService(UserManager::class.java)
    val launcherApps: LauncherApps = appContext.getSystemService(LauncherApps::class.java)
    val activeUsers: ActiveUsers by lazy { ActiveUsers(appContext) }

    /** The launcher activity in front, while there is one. */
    var activity: BaseActivity? = null

    val lifecycleHelper: ActivityHandler by lazy { ActivityHandler() }
    val densityUtil: DensityUtil by lazy { DensityUtil(appContext) }
    val purchaseModel: PurchaseModel by lazy { PurchaseModel(this) }
    val dialogManager: DialogManager by lazy { DialogManager(this) }
    val eventLogger: EventLogger by lazy { EventLogger(appContext, preferences) }
    val shortcutHost: ShortcutHost by lazy { ShortcutHost(this) }
    val itemModel: ItemModel by lazy { ItemModel(this, databaseHolder) }
    val homeController: HomeController by lazy { HomeController(this).apply { initialize() } }
    val iconManager: IconManager by lazy { IconManager(appContext, preferences, userManager) }
    val fontManager: CustomFontManager by lazy { CustomFontManager(appContext, preferences, purchaseModel, lifecycleHelper) }
    val themingManager: ThemingManager by lazy { ThemingManager(this) }
    val updateChecker: UpdateChecker by lazy { UpdateChecker(this) }
    val lockScreenManager: LockScreenManager by lazy { LockScreenManager(this, purchaseModel) }
    val settingsStore: SettingsStore by lazy { SettingsStore(preferences) }
    val iconCache: IconLoader2 by lazy { iconManager.createIconAdapter() }
    val labelCache: QueryNormalizer by lazy { QueryNormalizer(this) }
    val analytics: EventLogger get() = eventLogger
    val appManager: AppManager by lazy { AppManager(this, shortcutHost) }

    val iconPackPicker: IconPackPicker by lazy { IconPackPicker(this) }
    /** True while a screen loads its rows. */
    val loading: MutableLiveData<Boolean> by lazy { MutableLiveData(false) }
    val backHandler: BackHandler by lazy { BackHandler(this) }
    val fabActions: FabActions by lazy { FabActions(this) }
    val homeActivityState: HomeActivityState = HomeActivityState()
    val isActivityResumed: Boolean get() = homeActivityState.isResumed
    val scrollbarListener: ScrollbarListener by lazy { ScrollbarListener() }
    val scrollbarPresenter: InsetsListener by lazy { InsetsListener(this, homeController, scrollbarListener) }
    val localePlugin: ContextualProfilesManager by lazy { ContextualProfilesManager(this) }
    val activities: ActivityHandler get() = lifecycleHelper
    val vibrator: TapVibrator by lazy { TapVibrator(appContext) }
    @get:JvmName("scrollActionsValue")
    val scrollActions: ScrollActions by lazy { ScrollActions(appContext) }
    val widgetUpdater: WidgetUpdater by lazy { WidgetUpdater() }
    val widgetSettings: app.purchase.WidgetSettings by lazy { app.purchase.WidgetSettings(this) }
    val header: HeaderModel by lazy { HeaderModel() }
    @get:JvmName("notificationManagerValue")
    val notificationManager: NotificationManager by lazy { NotificationManager(this) }
    val layoutSettings: LayoutSettings by lazy { LayoutSettings(preferences) }
    val json: Json by lazy { Json { ignoreUnknownKeys = true; serializersModule = webSocketResponses } }
    val httpClient: OkHttpClient by lazy { OkHttpClient() }

    val userInfo: UserProfiles by lazy { UserProfiles(userManager) }
    private val refreshables = ArrayList<Refreshable>()

    fun getNotificationManager(): NotificationManager = notificationManager
    fun getLauncherState(): NotificationManager = notificationManager
    fun getReplyController(): ReplyController = replyController

    /** Keeps [refreshable] following the host: see [refresh] and [release]. */
    fun addRefreshable(refreshable: Refreshable) {
        refreshables.add(refreshable)
    }

    fun registerRefreshable(refreshable: Refreshable) = addRefreshable(refreshable)

    /** Refreshes every registered part (after a theme or configuration change). */
    fun refresh() {
        refreshables.forEach { it.refresh() }
    }

    val layoutConfig: WidgetLayoutConfig by lazy { WidgetLayoutConfig(appContext) }

    val hostState: HostState = HostState()

    fun hostState(): HostState = hostState

    val iconSettings: IconSettings by lazy { IconSettings(this) }

    val eventBus: EventBus by lazy { EventBus(this) }
    val dispatcher: EventBus get() = eventBus
    val services: EventBus get() = eventBus
    val appearance: ThemingManager get() = themingManager
    @get:JvmName("replyControllerValue")
    val replyController: ReplyController by lazy { ReplyController() }
    val updater: ItemUpdater by lazy { ItemUpdater(this) }
    val toggleStore: ToggleStore by lazy { ToggleStore(preferences) }
    /** The purchase state that the app catalogue checks (see AppEntityInitializer). */
    @get:JvmName("getLicenceState")
    val launcherState: LauncherState by lazy { LauncherState(this) }
    val pendingDialogs: PendingDialogs by lazy { PendingDialogs(this) }
    val permissionRequester: PermissionRequester by lazy { PermissionRequester(this, lifecycleHelper) }
    @get:JvmName("permissionManagerValue")
    val permissionManager: PermissionManager by lazy { PermissionManager(appContext, permissionRequester) }
    val widgetHost: WidgetManager by lazy { WidgetManager.create(this) }
    val widgetLoader: WidgetManager get() = widgetHost
    val widgetHelper: WidgetManager get() = widgetHost
    val widgetManager: WidgetManager get() = widgetHost
    val itemCollection: ItemCollection by lazy { ItemCollection(this) }
    val activityHost: ActivityResults by lazy { ActivityResults(this) }
    val itemStore: ItemModel get() = itemModel
    val weather: WeatherManager by lazy { WeatherManager(this) }
    val permissions: Permissions by lazy { Permissions(appContext) }
    val featureAccess: FeatureAccess by lazy { FeatureAccess(purchaseModel) }
    val activityHolder: ActivityHolder by lazy { ActivityHolder(this) }
    val network: ServerConnection by lazy { ServerConnection(httpClient, purchaseModel) }
    val shortcutHelper: SesameSearch by lazy { SesameSearch(this) }
    val searchSection: SearchHistory by lazy { SearchHistory(preferences) }
    val settings: LauncherSettings by lazy { LauncherSettings(this) }
    val changes: SettingsChanges by lazy { SettingsChanges(appContext) }
    val blacklist: HiddenApps get() = dataSource.blacklist
    val iconPacks: IconPackPicker get() = iconPackPicker
    val mostUsedApps: MostUsedApps by lazy { MostUsedApps(this) }
    /** The Sesame integration's owner (its settings switch and consent dialog). */
    val integrations: dralalio.launcher.sesame.NotificationItem by lazy { dralalio.launcher.sesame.NotificationItem(this) }
    val iconTheme: IconTheme by lazy { IconTheme(appContext) }
    @get:JvmName("itemMenuValue")
    val itemMenu: ItemMenu by lazy { ItemMenu(this) }
    @get:JvmName("actionStoreValue")
    val actionStore: ActionStore by lazy { ActionStore(this) }
    val clockWidget: ClockWidget by lazy { ClockWidget(this) }
    val timeFormatter: ClockWidget get() = clockWidget
    val calendarManager: CalendarManager by lazy { CalendarManager(this) }
    val atAGlanceManager: AtAGlanceManager by lazy { AtAGlanceManager(this) }
    val lifecycle: HomeLifecycle by lazy { HomeLifecycle(activityHost.foregroundState) }
    val sharedPreferences: SharedPreferences get() = preferences
    val refreshPolicy: NetworkState by lazy { NetworkState(appContext) }
    val readyState: NetworkState get() = refreshPolicy
    /** The onboarding cards of the home list, offered through [eventBus] from the start (built at boot, see BootManager). */
    val onboardingManager: app.purchase.OnboardingManager by lazy { app.purchase.OnboardingManager(this, purchaseModel) }
    /** The one-time onboarding steps (the calendar's), bits of [onboardingManager]. */
    val onboardingTasks: app.purchase.OnboardingManager get() = onboardingManager
    val purchaseHistory: PurchaseHistory by lazy { PurchaseHistory(purchaseModel) }
    val promptManager: EventBus get() = eventBus
    val tipManager: EventBus get() = eventBus
    val hostEvents: ActivityHandler get() = lifecycleHelper
    val deviceInfo: DeviceInfo by lazy { DeviceInfo(appContext) }
    val desktopConfig: DesktopConfig by lazy { DesktopConfig(this) }
    val actions: HostActions by lazy { HostActions(this) }
    val rater: AppRater by lazy { AppRater(this) }

    val layoutController: LayoutController by lazy { LayoutController(preferences) }

    fun layoutController(): LayoutController = layoutController
    fun locationHelper(): WeatherManager = weather
    fun demoHost(): DemoHost = DemoHost()
    fun fab(): LegacyShortcuts = LegacyShortcuts(preferences)
    fun rootChecker(): LockScreenManager = lockScreenManager
    fun widgetManager(): NotificationManager = notificationManager
    fun listeners(): PendingDialogs = pendingDialogs
    fun getShortcutManager(): dralalio.launcher.shortcut.ShortcutManager = shortcutManager
    fun getPermissionManager(): PermissionManager = permissionManager
    fun widgetHost(): WidgetManager = widgetHost
    fun mostUsedApps(): MostUsedApps = mostUsedApps
    fun appSorter(): ItemModel = itemModel
    fun getItemMenu(): ItemMenu = itemMenu
    fun getActionStore(): ActionStore = actionStore
    fun getNotificationListener(): NotificationManager = notificationManager
    fun preferences(): SharedPreferences = preferences
    fun purchaseModel(): PurchaseModel = purchaseModel
    fun calendarManager(): CalendarManager = calendarManager
    fun desktopConfig(): DesktopConfig = desktopConfig
    fun context(): Context = appContext
    fun dialogManager(): DialogManager = dialogManager
    fun eventLogger(): EventLogger = eventLogger
    fun navigator(): HomeController = homeController
    fun proManager(): PurchaseModel = purchaseModel
    fun notificationListener(): NotificationManager = notificationManager
    fun lockScreen(): LockScreenManager = lockScreenManager

    fun getScrollActions(): ScrollActions = scrollActions

    fun versionTag(): String = appContext.packageManager.getPackageInfo(launcherPackageName, 0).versionName ?: ""

    fun release() {
        refreshables.forEach { it.release() }
        cancel()
        database.close()
    }

    /** The client of the launcher's servers (the community feed's WebSocket). */
    val api: OkHttpClient get() = httpClient
    /** The sign-in with the community feed's server: nothing signs in to it (the purchase check's token is [network]'s). */
    val auth: ServerConnection by lazy { ServerConnection(httpClient, null) }
    /** Reads the vote option data that the feed cache stores as text. */
    val voteDataConverter: VoteDataConverter by lazy { VoteDataConverter(json) }

    fun adapter(): VoteDataConverter = voteDataConverter
    fun database(): Database = database

    /** The window metrics of the home screen, as the home page's cards read them. */
    val screenInfo: DensityUtil get() = densityUtil

    /** The item model, as the home page looks items up by id. */
    val itemRepository: ItemModel get() = itemModel

    /** The prompt dispatcher, as the home page follows its prompts. */
    val tutorialManager: EventBus get() = eventBus

    /**
     * The clock, the calendar and the at-a-glance line start with the host: the clock then follows the home UI from its
     * first resume, and the calendar offers its onboarding prompt.
     */
    private val homeGlance: AtAGlanceManager = clockWidget.let { calendarManager; atAGlanceManager }

    /** The item feeds the details sheet of an item changes (favorites, hidden apps, suggestions). */
    val dataSource: ItemFeeds by lazy { ItemFeeds(this) }
    val layoutMetrics: LayoutMetrics by lazy { LayoutMetrics(appContext) }
    /** The widget manager, as a pin-widget request (AddItemActivity) binds and adds its widget. */
    val widgetPicker: WidgetManager get() = widgetHost
    /** The home page's items by group, and the home widget's feed. */
    val homeItems: HomeItems by lazy { HomeItems(this) }

    /** The notification dots and the playing media, as the home page follows them. */
    val notificationDots: NotificationDotsManager by lazy { NotificationDotsManager(this, notificationManager) }
    val mediaState: NotificationDotsManager get() = notificationDots
    val notificationState: NotificationDotsManager get() = notificationDots

    /** The home screen's metrics, with the rows of the home page's top. */
    val density: DensityUtil get() = densityUtil

    /** The home list's screens, as the home page tells of its own changes. */
    val screenAdapter: HomeController get() = homeController

    /** The home list's layout: its [HomeController.scrollable] list. */
    val layout: HomeController get() = homeController

    /** Window metrics, as ContextualProfilesDialog limits its height by them. */
    val layoutSpecs: DensityUtil get() = densityUtil

    /** The contextual profiles: their feeds and their store (ContextualProfilesDialog). */
    val feeds: ContextualProfilesManager get() = localePlugin
    val profileRepository: ContextualProfilesManager get() = localePlugin

    /** The dialog manager, as ContextualProfilesDialog posts its results and actions through it. */
    val dialogs: DialogManager get() = dialogManager

    /** Dialog models waiting to be shown on home: a model added here shows once home is in front. */
    val listeners: PendingDialogs get() = pendingDialogs

    val hiddenApps: HiddenApps get() = blacklist
    val notificationAccess: NotificationManager get() = notificationManager
    val logger: EventLogger get() = eventLogger
    val config: RemoteConfigManager get() = remoteConfig

    /** The font manager, as text views resolve their typeface with it. */
    val typefaces: CustomFontManager get() = fontManager
    /** The feeds' manager: the item lists ([dataSource]) and the home widget's feed ([homeItems]) store through it. */
    val feedManager: FeedManager by lazy { FeedManager(this) }
    /** The item feeds, as the home page's media-apps row reads its feed. */
    val feedStore: ItemFeeds get() = dataSource
    /** The prompt dispatcher, as the media-apps row shows its explanation. */
    val tutorials: EventBus get() = eventBus
    /** The apps with their category flags, as the media-apps row picks its suggestion. */
    val appShortcutStore: app.purchase.AppShortcutStore by lazy { app.purchase.AppShortcutStore(this) }

    /** The home screen's metrics, as the widget's resize handles place themselves and the home page's top by them. */
    val dimensions: DensityUtil get() = densityUtil
    /** The home list, as the resize handles read its home page ([HomeController.settings]) and its screen type. */
    val homeScreen: HomeController get() = homeController
    /** The home list, as the resize handles scroll it to the top ([HomeController.title]). */
    val info: HomeController get() = homeController
    /** The home items, as the resize handles find the home widget ([HomeItems.homeWidget]). */
    val widgetRepository: HomeItems get() = homeItems

    /** The item model's loads, as the shortcut manager follows them. */
    val launcherEvents: common.LauncherEvents by lazy { common.LauncherEvents() }
    val sesameManager: dralalio.launcher.sesame.SesameManager by lazy { dralalio.launcher.sesame.SesameManager(this) }
    /**
     * The shortcut manager: keeps the Shortcut table following LauncherApps, pins, unpins and starts shortcuts, and takes
     * the results of the shortcut-config activities. Built with the host, so that it hears of the item model's first load.
     */
    @get:JvmName("shortcutManagerValue")
    val shortcutManager: dralalio.launcher.shortcut.ShortcutManager =
        dralalio.launcher.shortcut.ShortcutManager(this, shortcutHost, sesameManager)

    init {
        // Registered where the program starts, on the main thread: the launcher follows app and shortcut changes.
        shortcutHost
        // Sesame's bridge, once the host is built: SesameIntegration reads its setting through the host
        android.os.Handler(android.os.Looper.getMainLooper()).post {
            if (integrations.isSesameAvailable()) app.purchase.SesameIntegration.connect(context, null)
        }
    }
}
