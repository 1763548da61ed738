package dralalio.launcher.util

import android.os.Build

/**
 * Build-time switches of the launcher. The app requires API 26, so every flag that only guards an
 * API level at or below 26 is on.
 */
object FeatureFlags {

    /** Apps carry their Play category (ApplicationInfo.category) in their role flags. */
    const val useCategoryFlags = true

    /** The Pro screen shows the list background (ProLockedBackground) rather than the older one. */
    const val proBackground = true

    /** The per-app usage settings screen (Settings.ACTION_APP_USAGE_SETTINGS) exists from API 28. */
    val usageEnabled: Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P

    /** App shortcuts are read through LauncherApps (API 25). */
    const val shortcutHost = true
    const val shortcutHostEnabled = true
    const val shortcutsDisabled = false

    /** Shortcut keys of the old (pre-125) shortcut store are still migrated on upgrade. */
    const val legacyShortcutsDisabled = false

    /** Apps and shortcuts are loaded for every profile of the device (work profile included). */
    const val multiUser = true
    const val allPackageUsers = true

    /** The system state fingerprint uses the full locale list (Configuration.getLocales, API 24). */
    const val useLanguageTags = true

    /** android.icu.text.Transliterator is public from API 29; older systems reach it by reflection. */
    val useIcuDirectly: Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

    /** Adaptive icons (API 26) are rendered into the shaped launcher bitmap. */
    const val useAdaptiveIconRendering = true
    const val adaptiveIconsEnabled = true

    /** Themes with light system bars let the system draw the bars instead of the launcher's scrims. */
    const val animBars = true

    // A new font is applied by reloading the font set in place; a process restart is not needed.
    const val syncCommit = false
    const val asyncCommitDisabled = false

    // StrictMode checks (app.purchase.LauncherUtils.applyStrictPolicy) and widget picker flags
    /** StrictMode detectCleartextNetwork (API 23). */ const val cleartextNetwork = true
    /** StrictMode detectContentUriWithoutPermission (API 26). */ const val contentUriPermission = true
    /** StrictMode detectCredentialProtectedWhileLocked (API 29). */ val credentialProtected: Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
    /** AppWidgetProviderInfo.widgetFeatures / WIDGET_FEATURE_HIDE_FROM_PICKER (API 28). */ val widgetReconfigure: Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P

    // Notifications and lock screen
    /** Notification dots / badging settings exist from API 26. */ const val BADGING_SUPPORTED = true
    /** Settings.ACTION_NOTIFICATION_LISTENER_DETAIL_SETTINGS exists from API 30. */ val LISTENER_DETAIL_SUPPORTED: Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
    /** Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS is public from API 22. */ const val LISTENER_SETTINGS_SUPPORTED = true
    /** NotificationListenerService.requestRebind exists from API 24. */ const val REBIND_SUPPORTED = true
    /** Notification.EXTRA_IS_GROUP_CONVERSATION (API 28) / EXTRA_CONVERSATION_TITLE (API 24). */ val hasGroupConversations: Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
    const val hasConversationTitle = true
    /** Notification.getLargeIcon() as an Icon (API 23). */ const val hasLargeIcons = true
    /** android.app.Person and MessagingStyle.Message.getSenderPerson (API 28). */ val hasPersonApi: Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
    val usePersonSender: Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
    val isAvatarEnabled: Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
    val isAtLeastQ: Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
    /** MessagingStyle (API 24). */ const val isMessaging = true
    const val isOreoOrLater = true
    /** Ranking.getSmartActions / getSmartReplies and remote actions (API 29). */ val isRemoteActions: Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
    val smartFeaturesEnabled: Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
    /** Notification.getSmallIcon() as an Icon (API 23). */ const val isSmallIconEnabled = true
    /** Listener callbacks run on the binder thread and are posted to the main looper; never inline. */ const val legacyDispatch = false
    /** Ranking.getChannel / getImportance / canShowBadge (API 26). */ const val notificationRankingEnabled = true
    /** NotificationChannel.getParentChannelId (API 30). */ val parentChannelEnabled: Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
    /** Ranking.isSuspended (API 28). */ val suspendedEnabled: Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
    /** AccessibilityService.GLOBAL_ACTION_LOCK_SCREEN (API 28): lock without root. */ val supportsRoot: Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
    /** Off in release builds. */ const val enabledExperimental = false

    // Shortcuts (shortcut/ShortcutInfo)
    /** System shortcuts start through LauncherApps.startShortcut (API 25). */ const val newShortcutFlow = true
    /** A system shortcut is pinned and unpinned through LauncherApps (API 25), which then reports the change. */ const val useSystemPinning = true
    /** A legacy CALL intent shortcut may ask for the CALL_PHONE permission. */ const val callShortcutEnabled = true

    /** The features announced in the v420 changelog are built in (this is build 430); UpdateChecker's FlagPredicate. */ const val enabled = true
    /** Weather shows the demo previews while the demo mode (secret command "demo") is on. */ fun useDemoWeather(): Boolean = dralalio.launcher.settings.DemoHost.isDemoMode
    /** Dynamic (Material You) colours from the wallpaper exist from API 31: ThemingManager.create picks DynamicThemingManager. */
    val isDynamicThemingEnabled: Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
    /** WallpaperManager.isSetWallpaperAllowed (API 24) is asked before the wallpaper picker opens. */
    const val isSetWallpaperGuarded = true
    /** The system dark theme setting (API 29): background mode "auto" follows it. */
    val isDarkThemeSupported: Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
    /** Wallpaper colour hints (WallpaperColors, API 27) can pick the text and background. */
    val isInvertedDarkTextSupported: Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1
    /** The Pro options are offered (they stay behind the Pro check). */
    const val proEnabled = true
    /** Adaptive icon shapes (API 26) can be picked in the look settings. */
    const val iconShapeEnabled = true
    /** System gesture navigation exists from Android 10: FeaturesScreen offers its help. */
    val gestureNavigationAvailable: Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
    /** A denied permission is told apart as "denied once" or "denied forever" (shouldShowRequestPermissionRationale). */
    const val rationaleEnabled = true
    /** Release builds read the cached weather at start (only a debug build skips it to force a fresh fetch). */
    fun skipWeatherCache(): Boolean = false
    /** The notification features (listener, dots, the actions popup's notification rows) are part of this build. */
    const val notificationsDisabled = false
    /** The actions/reply panel shows its top shadow once its list is scrolled (View.setOnScrollChangeListener, API 23). */
    const val scrollIndicator = true
    /** The calendar sheet offers a "grant calendar permission" button when the permission was denied and may be asked again. */
    const val calendarPermissionEnabled = true
    // Build variant (form factor) of this build: the phone build. ClockWidget.cycleHourOverride (debug) picks the hour its screenshots show from them.
    const val use10Hour = false
    const val use9Hour = false
    const val isTablet = false
    const val isWatch = false
    const val isTv = false
    const val isCar = false
    const val isLegacy = false
    /** AudioManager.getDevices (API 23): the media-apps row sees the connected headphones at once. */
    const val audioSupported = true
}
