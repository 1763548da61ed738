package app.purchase

/** Debug switches, with the values of a release build. */
object DebugFlags {
    /** A debug build: onboarding runs on every start and the first-start path is taken. */
    const val isDebug = false

    /** Re-creates every item icon at each start. */
    const val shouldReinitIcons = false

    /** Every onboarding card shows again at each start (OnboardingManager). */
    const val isOnboardingReset = false

    /** The onboarding bundle card brings back all its cards, whatever remote config says (OnboardingManager). */
    const val isBundleForced = false

    /** The flags, as OnboardingManager reads them. */
    val current: DebugFlags get() = this

    /** Logs an analytics entry at each start. */
    const val shouldLogEntry = false

    /** Runs the last version upgrade again at each start. */
    const val shouldForceUpgrade = false

    /** Fakes the button actions of the first-start screen for UI tests. */
    const val isUiTest = false

    /** Debug build: notification dismiss rules relaxed, removals logged. */
    const val DEBUGGING = false

    /** Rich (messaging) notification content is parsed into styled text. */
    fun isRich(): Boolean = true

    /** Message data (images in messaging notifications) is shown. */
    fun hasTypedData(): Boolean = true

    /** Debug mode, as [isDebug] (the clock card's debug sheet). */
    const val isDebugEnabled = isDebug

    /** Debug mode, as [isDebug]. */
    fun isEnabled(): Boolean = isDebug

    /** Debug mode, as [isDebug] (the home page's FAB and menus read it so). */
    const val isEnabled = isDebug

    /**
     * Features settings offer "batch low-priority notifications". Off: nothing in the launcher reads that
     * preference yet.
     */
    const val batchNotificationsAvailable = false

    /** Features settings offer "edit leisure". Off: the leisure page is not part of this build. */
    const val leisureAvailable = false

    /** The community settings show the credits row (translators, licences). */
    fun isCreditsEnabled(): Boolean = true

    /** The built-in "Dots" icon pack (a Pro pack) is offered in the icon pack picker. */
    fun isDotsIconPackEnabled(): Boolean = true

    /** The calendar queries return the sample (onboarding) events instead of the provider's. */
    const val fakeCalendarEvents = false

    /** With [fakeCalendarEvents]: the sample events arrive after a delay, to show the loading state. */
    const val slowCalendarLoading = false

    /** The onboarding dialogs get no sample events (their empty state). */
    const val emptySampleEvents = false
    /** Screenshot switches of the clock (ClockWidget): a fixed timestamp, a fake time text. Off in release builds. */
    object flags {
        const val fixedClock = false
        const val showFakeTime = false

        /** PromoOfferManager: the welcome offer shows at once, whatever the remote config says. */
        const val isTestMode = false

        /** PromoOfferManager: the special offer runs for 5 seconds from now. */
        const val isPreviewMode = false
    }

    /** AtAGlanceManager: in demo mode a tap on the at-a-glance line cycles the demo weather instead of opening the calendar. */
    object state {
        val isGranted: Boolean get() = dralalio.launcher.settings.DemoHost.isDemoMode
    }

    /** Debug build: the media-apps row shows without headphones. */
    object MEDIA_TEST {
        const val isRefreshing = isDebug
    }
}
