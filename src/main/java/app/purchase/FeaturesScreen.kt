/*
 * Builds the features preference sub-screen and adds it to a parent PreferenceScreen builder. It
 * also keeps two switches in step with state that can change elsewhere. createItem must run before
 * onAttach or onSharedPreferenceChanged, because both lateinit switch fields are assigned only
 * there. The notification dots switch mirrors whether the launcher's notification listener is
 * enabled: the stored flag is not what decides it, and updateNotificationDots copies the listener
 * state in on attach and on preference change. The two child screens held in atAGlanceSettings and
 * advancedSection are built into this same screen builder and reported through children.
 */
package app.purchase

import de.Maxr1998.modernpreferences.Preference
import de.Maxr1998.modernpreferences.PreferenceScreen
import de.Maxr1998.modernpreferences.preferences.SwitchPreference
import de.Maxr1998.modernpreferences.preferences.CategoryHeader
import de.Maxr1998.modernpreferences.preferences.TwoStatePreference
import dralalio.launcher.R

import android.content.SharedPreferences
import android.view.View
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.lock_screen.LockScreenManager
import dralalio.launcher.shortcut.ShortcutPreviewScreen
import dralalio.launcher.util.FeatureFlags
import dralalio.launcher.util.UrlUtil

class FeaturesScreen(launcher: LauncherHost) :
    KeyScreenBase(launcher, KEY) {

    /**
     * Assigned in createItem; reading it before that, for example from onAttach on an unbuilt
     * screen, throws UninitializedPropertyAccessException.
     */
    private lateinit var notificationDotsPref: SwitchPreference
    /**
     * Same lateinit rule; onSharedPreferenceChanged writes its checked state when the HOME_SEARCH
     * value changes.
     */
    private lateinit var homeSearchPref: SwitchPreference

    /**
     * Created once per FeaturesScreen and reused; createItem adds its items first, before the
     * notification dots switch.
     */
    private val atAGlanceSettings = AtAGlanceSettingsScreen(launcher)

    /**
     * Its items are built into this screen after the media entry, in the advanced part of the
     * list.
     */
    private val advancedSection = AppIntegrationsPreferences(launcher)

    /**
     * Returns early when switch and listener already agree, so no rebind is requested; otherwise
     * it copies the listener's value and calls requestRebind to ask for the row to be drawn again.
     */
    private fun updateNotificationDots() {
        val enabled = launcher.notificationListener().isEnabled()
        if (notificationDotsPref.checked == enabled) return
        notificationDotsPref.checked = enabled
        notificationDotsPref.requestRebind()
    }

    /**
     * Rows appear in the order of the addPreferenceItem calls, with category headers as dividers.
     * Items behind flags or availability checks are simply left out, so later rows move up.
     */
    override fun createItem(builder: PreferenceScreen.Builder): PreferenceScreen {
        val screenBuilder = PreferenceScreen.Builder(builder, key)
        screenBuilder.titleRes = R.string.features
        screenBuilder.summaryRes = if (valueCentric) R.string.features_summary else R.string.features_summary_non_value_centric
        screenBuilder.iconRes = R.drawable.ic_palette_24dp
        // The screen entry starts hidden in the parent list.
        screenBuilder.setVisible(false)

        atAGlanceSettings.createItem(screenBuilder)

        val notificationDots = SwitchPreference("dralalio.launcher.key.NOTIFICATION_DOTS")
        notificationDots.defaultValue = false
        notificationDots.titleRes = R.string.notification_dots
        if (valueCentric) {
            notificationDots.summaryRes = R.string.checkbox_preference_summary_disabled
        }
        notificationDots.iconRes = R.drawable.ic_notifications_24dp
        // The switch only follows the real listener state; a mismatch asks for access instead
        notificationDots.checkedChangeListener = TwoStatePreference.OnCheckedChangeListener { _, _, newValue ->
            val storedValue = launcher.notificationListener().isEnabled()
            // Example: listener disabled and the user turns the switch on, so true differs from
            // false; access is requested and false leaves the switch off until
            // updateNotificationDots copies in a new listener state.
            if (storedValue == newValue) {
                true
            } else {
                launcher.notificationListener().requestAccess()
                false
            }
        }
        screenBuilder.addPreferenceItem(notificationDots)
        // Stored only after the listener is set, so updateNotificationDots later updates this same
        // instance.
        notificationDotsPref = notificationDots

        val hiddenApps = PreferenceItem("KEY_HIDDEN_APPS")
        hiddenApps.titleRes = R.string.hidden_apps
        if (valueCentric) {
            hiddenApps.summaryRes = R.string.hidden_apps_summary
        }
        hiddenApps.iconRes = R.drawable.ic_masks_24dp
        hiddenApps.clickListener = Preference.OnClickListener { _, _ ->
            launcher.navigator().showHiddenApps()
            false
        }
        screenBuilder.addPreferenceItem(hiddenApps)

        // Added only when DebugFlags allows it; otherwise the hidden apps row is followed directly
        // by the leisure row or the general header.
        if (DebugFlags.batchNotificationsAvailable) {
            val batchNotifications = SwitchPreference("dralalio.launcher.key.BATCH_LOW_PRIORITY_NOTIFICATIONS")
            batchNotifications.defaultValue = false
            batchNotifications.titleRes = R.string.batch_low_priority_notifications
            batchNotifications.iconRes = R.drawable.ic_low_priority_24dp
            screenBuilder.addPreferenceItem(batchNotifications)
        }

        if (DebugFlags.leisureAvailable) {
            val editLeisure = PreferenceItem("KEY_EDIT_LEISURE")
            editLeisure.titleRes = R.string.edit_leisure
            editLeisure.summaryRes = R.string.edit_leisure_description
            editLeisure.iconRes = R.drawable.ic_edit_24dp
            editLeisure.clickListener = Preference.OnClickListener { _, holder ->
                val view: View = holder.itemView
                // Users without pro status get the upgrade prompt, anchored at the clicked row's
                // view. Pro users get the leisure edit page, and openSettings runs after it opens.
                if (!launcher.proManager().status().isPro()) {
                    launcher.proManager().showUpgrade(view, EntryPoint.UNKNOWN)
                } else {
                    launcher.navigator().openPage(
                        EditLeisurePage(launcher)
                    )
                    openSettings()
                }
                false
            }
            screenBuilder.addPreferenceItem(editLeisure)
        }

        val featuresCategoryGeneral = CategoryHeader("KEY_FEATURES_CATEGORY_GENERAL")
        featuresCategoryGeneral.titleRes = R.string.general
        screenBuilder.addPreferenceItem(featuresCategoryGeneral)

        val addShortcut = PreferenceItem("KEY_ADD_SHORTCUT")
        addShortcut.titleRes = R.string.add_shortcut_action
        if (valueCentric) {
            addShortcut.summaryRes = R.string.add_shortcut_action_summary
        }
        addShortcut.iconRes = R.drawable.ic_shortcut_24dp
        addShortcut.clickListener = Preference.OnClickListener { _, _ ->
            launcher.navigator().openPage(
                ShortcutPreviewScreen(launcher)
            )
            openSettings()
            false
        }
        screenBuilder.addPreferenceItem(addShortcut)

        // The lock action switch exists only when the lock screen is available.
        if (launcher.lockScreen().isAvailable()) {
            val lockScreenAction = SwitchPreference("dralalio.launcher.key.LOCK_SCREEN_ACTION_ENABLED")
            lockScreenAction.titleRes = R.string.lock_screen_button
            val lockNoteDescriptionEnabled =
                launcher.context().getString(R.string.lock_screen_button_summary_context_menu_action)
            // When LockScreenManager is inactive, the summary is need_lock_note formatted with the
            // lock_action label and the enabled description. When it is active, the summary is
            // that description alone.
            lockScreenAction.summary = (
                if (!LockScreenManager.isActive())
                    launcher.context().formatWithAction(
                        R.string.need_lock_note,
                        R.string.lock_action, text = lockNoteDescriptionEnabled
                    )
                else
                    lockNoteDescriptionEnabled
            )
            lockScreenAction.iconRes = R.drawable.ic_lock_24dp
            // Hands the switch with its title and summary resources to checkForProOnChange before
            // the switch is added.
            checkForProOnChange(
                lockScreenAction,
                R.string.lock_screen_button,
                R.string.lock_screen_button_summary_context_menu_action
            )
            screenBuilder.addPreferenceItem(lockScreenAction)
        }

        val googleButton = SwitchPreference("dralalio.launcher.key.GOOGLE_BUTTON")
        googleButton.titleRes = R.string.google_double_tap_preference
        googleButton.summaryRes = R.string.google_double_tap_preference_summary
        // Turning the switch on also shows a dialog. Either way, an event named for the new state
        // is logged, and true is returned so every toggle is kept.
        googleButton.checkedChangeListener = TwoStatePreference.OnCheckedChangeListener { _, _, newValue ->
            if (newValue) {
                launcher.dialogManager().show { GoogleButtonDialog(it) }
            }
            val preferenceName = if (newValue) "google_button_enabled" else "google_button_disabled"
            launcher.eventLogger().logEvent(preferenceName)
            true
        }
        screenBuilder.addPreferenceItem(googleButton)

        // Written straight to the field so onSharedPreferenceChanged can update it later; no
        // default value is set here.
        homeSearchPref = SwitchPreference("dralalio.launcher.key.HOME_SEARCH")
        homeSearchPref.titleRes = R.string.show_search_bar
        homeSearchPref.summaryRes = R.string.show_search_bar_summary

        screenBuilder.addPreferenceItem(homeSearchPref)

        val advanced = CategoryHeader("KEY_FEATURES_CATEGORY_ADVANCED")
        advanced.titleRes = R.string.advanced
        screenBuilder.addPreferenceItem(advanced)

        val mediaCategory = PreferenceItem("KEY_EDIT_MEDIA")
        mediaCategory.titleRes = R.string.media_platforms
        mediaCategory.summaryRes = R.string.media_platforms_summary
        mediaCategory.iconRes = R.drawable.ic_play_arrow_24dp
        // The page-opening block is passed to checkForProOnClick, which decides whether it runs;
        // when run, it opens the media page and then calls openSettings.
        checkForProOnClick(mediaCategory, R.string.media_platforms, R.string.media_platforms_summary) {
            launcher.navigator().openPage(
                MediaCategoryPage(
                    launcher
                )
            )
            openSettings()
        }

        screenBuilder.addPreferenceItem(mediaCategory)

        // Places the advanced section's items between the media entry and the most used apps
        // switch.
        advancedSection.createItem(screenBuilder)

        val showMostUsedApps = SwitchPreference("dralalio.launcher.key.SHOW_MOST_USED_APPS")
        showMostUsedApps.defaultValue = true
        showMostUsedApps.titleRes = R.string.show_most_used_apps
        showMostUsedApps.summaryRes = if (valueCentric) R.string.show_most_used_apps_summary else R.string.show_most_used_apps_summary_non_value_centric
        // Refresh runs on every click of this row, whether it turns the switch on or off.
        showMostUsedApps.clickListener = Preference.OnClickListener { _, _ ->
            launcher.mostUsedApps().refresh()
            false
        }
        screenBuilder.addPreferenceItem(showMostUsedApps)

        val smartSort = SwitchPreference("dralalio.launcher.key.SMART_SORT")
        smartSort.defaultValue = true
        smartSort.titleRes = R.string.personal_sortation
        smartSort.summaryRes = if (valueCentric) R.string.personal_sortation_summary else R.string.personal_sortation_summary_non_value_centric
        // Resort runs on every click, in either direction, just like the refresh above.
        smartSort.clickListener = Preference.OnClickListener { _, _ ->
            launcher.appSorter().resort()
            false
        }
        screenBuilder.addPreferenceItem(smartSort)

        val featuresCategoryMore = CategoryHeader("KEY_FEATURES_CATEGORY_TIPS")
        featuresCategoryMore.titleRes = R.string.more
        screenBuilder.addPreferenceItem(featuresCategoryMore)

        // Present only when FeatureFlags enables gesture navigation; the folder and widget help
        // rows follow either way.
        if (FeatureFlags.gestureNavigationAvailable) {
            val gestureNavigation = PreferenceItem("KEY_GESTURE_NAVIGATION")
            gestureNavigation.titleRes = R.string.gesture_navigation_title
            gestureNavigation.iconRes = R.drawable.ic_navigate_24dp
            gestureNavigation.clickListener = Preference.OnClickListener { _, _ ->
                launcher.dialogManager().show { GestureNavigationDialog(it) }
                false
            }
            screenBuilder.addPreferenceItem(gestureNavigation)
        }

        val fixFolderReplacement = PreferenceItem("KEY_FOLDER_REPLACEMENT")
        fixFolderReplacement.titleRes = R.string.fix_folder_replacement_action
        fixFolderReplacement.iconRes = R.drawable.ic_replay_24dp
        // Opens a help article through UrlUtil with the launcher context and a null third
        // argument; the multiple widgets row below does the same.
        fixFolderReplacement.clickListener = Preference.OnClickListener { _, _ ->
            UrlUtil.openUrl(launcher.context(), "https://help.app.example/article/38-folders", null)
            false
        }
        screenBuilder.addPreferenceItem(fixFolderReplacement)

        val multipleWidgets = PreferenceItem("KEY_MULTIPLE_WIDGETS")
        multipleWidgets.titleRes = R.string.multiple_widgets_action
        multipleWidgets.iconRes = R.drawable.ic_multiple_widgets_24dp
        multipleWidgets.clickListener = Preference.OnClickListener { _, _ ->
            UrlUtil.openUrl(launcher.context(), "https://help.app.example/article/41-adding-multiple-widgets", null)
            false
        }
        screenBuilder.addPreferenceItem(multipleWidgets)

        // The built screen is added to the parent builder through also and then returned to the
        // caller.
        return screenBuilder.build().also {
            builder.addPreferenceItem(it)
        }
    }

    /**
     * Calls super first, then syncs the dots switch, so a listener change made while the screen
     * was detached shows when it is attached again.
     */
    override fun onAttach() {
        super.onAttach()
        updateNotificationDots()
    }

    /**
     * Both child screens built into this screen in createItem.
     */
    override val children: List<KeyScreenBase>
        get() = listOf(
            atAGlanceSettings,
            advancedSection,
        )

    override val title: String
        get() = "pref_screen_features"

    /**
     * Super runs first. For NOTIFICATION_DOTS, the listener state is re-read instead of the stored
     * boolean. For HOME_SEARCH, the stored value is read with false as default and written only on
     * mismatch: stored true with the switch off sets it on. Other keys are ignored here.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
        super.onSharedPreferenceChanged(sharedPreferences, key)
        when (key) {
            "dralalio.launcher.key.NOTIFICATION_DOTS" -> {
                updateNotificationDots()
            }

            "dralalio.launcher.key.HOME_SEARCH" -> {
                val newValue = prefs.getBoolean(key, false)
                if (homeSearchPref.checked != newValue) {
                    homeSearchPref.checked = newValue
                }
            }
        }
    }

    companion object {
        /**
         * Passed to KeyScreenBase and used as this screen's key when createItem builds the screen.
         */
        private const val KEY = "KEY_SCREEN_FEATURE"
    }
}
