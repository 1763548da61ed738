/*
 * Tracks which launcher onboarding cards are done in one Long bitmask kept in shared preferences,
 * where a set bit means the step is done and its card is hidden. The prompt side calls
 * shouldShow(type) to decide visibility and createItem(type, key) to build each card. A card's
 * click action runs its step and then sets its bit through addFlag or setFlag. Each bit change is
 * saved at once and re-registers prompt types with the event bus, and tapping the bundle card
 * clears a chosen set of bits so those cards come back.
 */
package app.purchase

import androidx.core.content.edit
import dralalio.launcher.R
import dralalio.launcher.core.Launcher
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.dialog.DialogRequest
import dralalio.launcher.util.SwitchCaseException

/**
 * Registers with the event bus during construction, so it can answer prompt queries as soon as it
 * exists.
 */
class OnboardingManager(
    private val launcher: Launcher,
    private val purchaseManager: PurchaseModel,
) : PurchaseObserver {
    private val prefs = launcher.prefs
    private val eventBus = launcher.eventBus

    /**
     * Starts from FLAG_WHOLE_BUNDLE (bits 3, 4, 5, 7, 8 and 9, which is 952) when nothing is
     * stored or the debug reset is on. Bit 6, FLAG_CHECK_BUNDLE, is clear in that value, so only
     * the bundle card shows at first.
     */
    private var flags =
        if (DebugFlags.current.isOnboardingReset) FLAG_WHOLE_BUNDLE
        else prefs.getLong(KEY_ONBOARDING_FLAGS, FLAG_WHOLE_BUNDLE)

    /**
     * Must stay below the flags declaration, since registerListeners reads flags and property
     * initializers run in order.
     */
    init {
        registerListeners()
    }

    /**
     * A multi-bit btn counts as set only when all its bits are set. A call that would not change
     * flags returns before touching preferences or the event bus.
     */
    private fun setFlag(btn: Long, flag: Boolean) {
        if ((flags and btn == btn) == flag) return
        flags = if (flag) flags or btn else flags and btn.inv()
        prefs.edit {
            putLong(KEY_ONBOARDING_FLAGS, flags)
        }

        // Notifications and hide apps each re-register only their own prompt, while any other bit
        // re-registers the five prompts in PROMPTS.
        if (btn == FLAG_NOTIFICATIONS) {
            eventBus.register(PromptType.NOTIFICATION_ONBOARDING, this)
        } else if (btn == FLAG_HIDE_APPS) {
            eventBus.register(PromptType.HIDE_APPS_ONBOARDING, this)
        } else {
            // the other cards follow their flags too: a card whose step is done goes
            PROMPTS.forEach { eventBus.register(it, this) }
        }
    }

    fun addFlag(option: Long) {
        setFlag(option, true)
    }

    /**
     * Returns true while any bit of option is still clear in flags. None of the FLAG_ constants
     * has bit 0 set, so for them only the flags test counts.
     */
    fun shouldShow(option: Long): Boolean {
        // Options with bit 0 set are only shown while the purchase is active
        return (flags and option != option) && (option and 1L == 0L || purchaseManager.pendingPurchase.isActive())
    }

    /**
     * setFlag already saves each change, so this writes the same value again.
     */
    fun saveFlags() {
        prefs.edit {
            putLong(KEY_ONBOARDING_FLAGS, flags)
        }
    }

    /**
     * Maps each onboarding prompt type to its bit, and any other type throws SwitchCaseException.
     */
    override fun shouldShow(type: PromptType): Boolean = when(type) {
        PromptType.HIDE_APPS_ONBOARDING -> shouldShow(FLAG_HIDE_APPS)
        PromptType.NOTIFICATION_ONBOARDING -> shouldShow(FLAG_NOTIFICATIONS)
        PromptType.LEFT_ALPHABET_ONBOARDING -> shouldShow(FLAG_ALPHABET)
        PromptType.ONBOARDING_BUNDLE -> shouldShow(FLAG_CHECK_BUNDLE)
        PromptType.SEARCH_GESTURE_CHANGED -> shouldShow(FLAG_DOUBLE_TAP)
        PromptType.FAMILIARIZE_ONBOARDING -> shouldShow(FLAG_FAMILIARIZE)
        PromptType.SETTINGS_ONBOARDING -> shouldShow(FLAG_SETTINGS)
        else -> throw SwitchCaseException(type)
    }

    /**
     * Builds the card for a prompt, and the lambda runs on click. The hide-apps and notification
     * cards set no bit here, so they stay until initFlags or another setFlag call marks them.
     */
    override fun createItem(type: PromptType, key: ActionItem2.SignatureKey) = when(type) {
        PromptType.HIDE_APPS_ONBOARDING -> ActionItem2(
            key,
            R.string.onboarding_hide,
            description = R.string.click_to_show_hideable_apps,
            icon = R.drawable.ic_settings_edit_hide_apps,
        ) { _, _ ->
            key.host.hiddenApps.show()
        }


        PromptType.NOTIFICATION_ONBOARDING -> ActionItem2(
            key,
            R.string.notifications_badges,
            description = R.string.click_to_view_notifications,
            icon = R.drawable.ic_action_menu_white,
        ) { _, _ ->
            key.host.notificationAccess.request()
        }

        PromptType.LEFT_ALPHABET_ONBOARDING -> ActionItem2(
            key,
            R.string.onboarding_left_alphabet,
            description = R.string.onboarding_left_alphabet_description,
            icon = R.drawable.ic_settings_alphabet_side,
        ) { _, _ ->
            launcher.dialogs.show(DialogRequest { request, parent -> AlphabetOnboardingDialog(parent, request) })
            addFlag(FLAG_ALPHABET)
        }

        PromptType.ONBOARDING_BUNDLE -> ActionItem2(
            key,
            R.string.onboarding_bundle_name,
            description = R.string.onboarding_bundle_description,
            icon = R.drawable.ic_check_badge_24dp,
        ) { _, _ ->
            addFlag(FLAG_CHECK_BUNDLE)
            launcher.logger.logOpenBundle("onboarding_open_bundle")
            // The debug switch forces FLAGS_BUNDLE. Otherwise the remote config value is used,
            // falling back to FLAGS_DEFAULT when the key is absent.
            val newFlags = if (DebugFlags.current.isBundleForced) {
                FLAGS_BUNDLE
            } else {
                launcher.config.getLongOrNull(KEY_ONBOARDING_BUNDLE_FLAGS) ?: FLAGS_DEFAULT
            }

            // Clear the selected bundle flags so those prompts show again
            var flag = 1L
            do {
                // Walks the single bits 1, 2, 4 up to 512, and stops at 1024 because it exceeds
                // FLAGS_BUNDLE (824). A bit is cleared only if it lies in both FLAGS_BUNDLE and
                // newFlags. With FLAGS_DEFAULT (56), the hide-apps, notification and alphabet
                // cards reappear while settings and familiarize stay done, and config bits outside
                // FLAGS_BUNDLE are ignored.
                if (flag and FLAGS_BUNDLE == flag && newFlags and flag == flag) {
                    setFlag(flag, false)
                }
                flag = flag shl 1
            } while (flag <= FLAGS_BUNDLE)

            // Registers all seven prompts again if any FLAG_SHOW_MASK bit is clear, which holds
            // whenever the loop cleared the hide-apps, notification or alphabet bit.
            registerListeners()
        }

        PromptType.SEARCH_GESTURE_CHANGED -> ActionItem2(
            key,
            R.string.search_gesture_changed_prompt,
            description = R.string.search_gesture_changed_description,
            icon = R.drawable.ic_settings_swipe_down,
        ) { _, _ ->
            addFlag(FLAG_DOUBLE_TAP)
            registerListeners()
        }

        PromptType.FAMILIARIZE_ONBOARDING -> ActionItem2(
            key,
            R.string.onboarding_familiarize,
            description = R.string.onboarding_familiarize_description,
            icon = R.drawable.ic_hand_24dp,
        ) { _, _ ->
            addFlag(FLAG_FAMILIARIZE)
        }

        PromptType.SETTINGS_ONBOARDING -> ActionItem2(
            key,
            R.string.onboard_settings,
            description = R.string.search_gesture_changed_description,
            icon = R.drawable.ic_settings_black_24dp,
        ) { _, _ ->
            launcher.dialogs.show(DialogRequest { request, parent -> AlphabetOnboardingDialog(parent, request) })
            addFlag(FLAG_SETTINGS)
        }

        else -> throw SwitchCaseException(type)
    }

    /**
     * Sets the starting state from current settings. The search-gesture card shows only when
     * KEY_HOME_SEARCH is true, the hide-apps card only while the blacklist is empty, and the
     * alphabet card always. The bundle, notification, familiarize and settings cards are marked
     * done. Example: search on and an empty blacklist give bits 4, 6, 8 and 9, which is 848.
     */
    fun initFlags(host: LauncherHost) {
        setFlag(FLAG_DOUBLE_TAP, prefs.getBoolean(KEY_HOME_SEARCH, false).not())
        setFlag(FLAG_HIDE_APPS, host.blacklist.items.isNotEmpty())
        setFlag(FLAG_ALPHABET, false)
        addFlag(FLAG_CHECK_BUNDLE)
        addFlag(FLAG_NOTIFICATIONS)
        addFlag(FLAG_FAMILIARIZE)
        addFlag(FLAG_SETTINGS)
        registerListeners()
    }

    /**
     * Registers nothing once all five FLAG_SHOW_MASK bits are set, even if the settings or
     * familiarize bit is still clear.
     */
    private fun registerListeners() {
        if (flags and FLAG_SHOW_MASK != FLAG_SHOW_MASK) {
            eventBus.register(PromptType.LEFT_ALPHABET_ONBOARDING, this)
            eventBus.register(PromptType.HIDE_APPS_ONBOARDING, this)
            eventBus.register(PromptType.NOTIFICATION_ONBOARDING, this)
            eventBus.register(PromptType.ONBOARDING_BUNDLE, this)
            eventBus.register(PromptType.SEARCH_GESTURE_CHANGED, this)
            eventBus.register(PromptType.FAMILIARIZE_ONBOARDING, this)
            eventBus.register(PromptType.SETTINGS_ONBOARDING, this)
        }
    }

    companion object {
        /**
         * Bits 3 to 9 hold one bit per card, leaving bit 0 free for the purchase rule in
         * shouldShow.
         */
        const val FLAG_HIDE_APPS = 0x01L shl 3
        const val FLAG_NOTIFICATIONS = 0x01L shl 4
        const val FLAG_ALPHABET = 0x01L shl 5
        const val FLAG_CHECK_BUNDLE = 0x01L shl 6
        const val FLAG_DOUBLE_TAP = 0x01L shl 7
        const val FLAG_SETTINGS = 0x01L shl 8
        const val FLAG_FAMILIARIZE = 0x01L shl 9
        /**
         * Holds every card bit except FLAG_CHECK_BUNDLE and serves as the starting state.
         */
        const val FLAG_WHOLE_BUNDLE = FLAG_HIDE_APPS or FLAG_NOTIFICATIONS or FLAG_ALPHABET or FLAG_DOUBLE_TAP or FLAG_SETTINGS or FLAG_FAMILIARIZE
        /**
         * Covers bits 3 to 7 (248), so the settings and familiarize bits do not keep listeners
         * registered.
         */
        const val FLAG_SHOW_MASK = FLAG_HIDE_APPS or FLAG_NOTIFICATIONS or FLAG_ALPHABET or FLAG_CHECK_BUNDLE or FLAG_DOUBLE_TAP

        /**
         * Holds the bits the bundle card may reset (824), so FLAG_CHECK_BUNDLE and FLAG_DOUBLE_TAP
         * are never cleared by it.
         */
        const val FLAGS_BUNDLE = FLAG_HIDE_APPS or FLAG_NOTIFICATIONS or FLAG_ALPHABET or FLAG_SETTINGS or FLAG_FAMILIARIZE
        const val FLAGS_DEFAULT = FLAG_HIDE_APPS or FLAG_NOTIFICATIONS or FLAG_ALPHABET

        /**
         * Leaves out the hide-apps and notification prompts, which setFlag registers on their own.
         */
        private val PROMPTS = listOf(PromptType.LEFT_ALPHABET_ONBOARDING, PromptType.ONBOARDING_BUNDLE,
            PromptType.SEARCH_GESTURE_CHANGED, PromptType.FAMILIARIZE_ONBOARDING, PromptType.SETTINGS_ONBOARDING)

        private const val KEY_ONBOARDING_FLAGS = "dralalio.launcher.key.ONBOARDING_FLAGS"
        private const val KEY_HOME_SEARCH = "dralalio.launcher.key.HOME_SEARCH"
        /**
         * This key is read from launcher.config rather than preferences, and unlike the other keys
         * it has no package prefix.
         */
        private const val KEY_ONBOARDING_BUNDLE_FLAGS = "onboarding_bundle_flags"
    }
}
