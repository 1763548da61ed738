package app.purchase

import android.content.SharedPreferences
import android.view.View
import dralalio.launcher.R
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.lock_screen.LockScreenManager
import dralalio.launcher.shortcut.ShortcutPreviewScreen
import dralalio.launcher.util.FeatureFlags
import dralalio.launcher.util.IntentUtilsHelper
import de.Maxr1998.modernpreferences.preferences.GGMXRmbppJbqdK6
import de.Maxr1998.modernpreferences.preferences.gcjCJ7xhH70RZt5ezP1w

class FeaturesScreen(launcher: LauncherHost) :
    KeyScreenBase(launcher, KEY) {

    private lateinit var notificationDotsPref: gcjCJ7xhH70RZt5ezP1w
    private lateinit var homeSearchPref: gcjCJ7xhH70RZt5ezP1w

    private val atAGlanceSettings = AtAGlanceSettingsScreen(launcher)

    private val advancedSection = AppIntegrationsPreferences(launcher)

    private fun updateNotificationDots() {
        val enabled = launcher.notificationListener().isEnabled()
        if (notificationDotsPref.SvYobq5Vjt47bkqcLd() == enabled) return
        notificationDotsPref.kGZfNSVhkmOI(enabled)
        notificationDotsPref.bS5HoXyBgNXP3l36n()
    }

    override fun createItem(builder: PreferenceScreen.Builder): PreferenceScreen {
        val screenBuilder = PreferenceScreen.Builder(builder, key)
        screenBuilder.ITHdV1g3d9psRkDIM(R.string.features)
        screenBuilder.HgYHJJmHBdBhW6FpbiLg1iOx(if (valueCentric) R.string.features_summary else R.string.features_summary_non_value_centric)
        screenBuilder.pQWzUGpWthNZeVjVhlx(R.drawable.ic_palette_24dp)
        screenBuilder.ZsNSnb66tgojLiVNsRmwPod7aV(false)

        atAGlanceSettings.createItem(screenBuilder)

        val notificationDots = gcjCJ7xhH70RZt5ezP1w("dralalio.launcher.key.NOTIFICATION_DOTS")
        notificationDots.gQ1eflyMNE0sPNnG2(false)
        notificationDots.ITHdV1g3d9psRkDIM(R.string.notification_dots)
        if (valueCentric) {
            notificationDots.HgYHJJmHBdBhW6FpbiLg1iOx(R.string.checkbox_preference_summary_disabled)
        }
        notificationDots.pQWzUGpWthNZeVjVhlx(R.drawable.ic_notifications_24dp)
        // The switch only follows the real listener state; a mismatch asks for access instead
        notificationDots.EXTi5zaHt1Cm55696Kf { _, _, newValue ->
            val storedValue = launcher.notificationListener().isEnabled()
            if (storedValue == newValue) {
                true
            } else {
                launcher.notificationListener().requestAccess()
                false
            }
        }
        screenBuilder.FGgyjYGLenoiycNPPuLjVDQv(notificationDots)
        notificationDotsPref = notificationDots

        val hiddenApps = PreferenceItem("KEY_HIDDEN_APPS")
        hiddenApps.ITHdV1g3d9psRkDIM(R.string.hidden_apps)
        if (valueCentric) {
            hiddenApps.HgYHJJmHBdBhW6FpbiLg1iOx(R.string.hidden_apps_summary)
        }
        hiddenApps.pQWzUGpWthNZeVjVhlx(R.drawable.ic_masks_24dp)
        hiddenApps.C7W1ss3gsD3nu { _, _ ->
            launcher.navigator().showHiddenApps()
            false
        }
        screenBuilder.FGgyjYGLenoiycNPPuLjVDQv(hiddenApps)

        if (DebugFlags.batchNotificationsAvailable) {
            val batchNotifications = gcjCJ7xhH70RZt5ezP1w("dralalio.launcher.key.BATCH_LOW_PRIORITY_NOTIFICATIONS")
            batchNotifications.gQ1eflyMNE0sPNnG2(false)
            batchNotifications.ITHdV1g3d9psRkDIM(R.string.batch_low_priority_notifications)
            batchNotifications.pQWzUGpWthNZeVjVhlx(R.drawable.ic_low_priority_24dp)
            screenBuilder.FGgyjYGLenoiycNPPuLjVDQv(batchNotifications)
        }

        if (DebugFlags.leisureAvailable) {
            val editLeisure = PreferenceItem("KEY_EDIT_LEISURE")
            editLeisure.ITHdV1g3d9psRkDIM(R.string.edit_leisure)
            editLeisure.HgYHJJmHBdBhW6FpbiLg1iOx(R.string.edit_leisure_description)
            editLeisure.pQWzUGpWthNZeVjVhlx(R.drawable.ic_edit_24dp)
            editLeisure.C7W1ss3gsD3nu { _, holder ->
                val view: View = holder.itemView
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
            screenBuilder.FGgyjYGLenoiycNPPuLjVDQv(editLeisure)
        }

        val featuresCategoryGeneral = GGMXRmbppJbqdK6("KEY_FEATURES_CATEGORY_GENERAL")
        featuresCategoryGeneral.ITHdV1g3d9psRkDIM(R.string.general)
        screenBuilder.FGgyjYGLenoiycNPPuLjVDQv(featuresCategoryGeneral)

        val addShortcut = PreferenceItem("KEY_ADD_SHORTCUT")
        addShortcut.ITHdV1g3d9psRkDIM(R.string.add_shortcut_action)
        if (valueCentric) {
            addShortcut.HgYHJJmHBdBhW6FpbiLg1iOx(R.string.add_shortcut_action_summary)
        }
        addShortcut.pQWzUGpWthNZeVjVhlx(R.drawable.ic_shortcut_24dp)
        addShortcut.C7W1ss3gsD3nu { _, _ ->
            launcher.navigator().openPage(
                ShortcutPreviewScreen(launcher)
            )
            openSettings()
            false
        }
        screenBuilder.FGgyjYGLenoiycNPPuLjVDQv(addShortcut)

        if (launcher.lockScreen().isAvailable()) {
            val lockScreenAction = gcjCJ7xhH70RZt5ezP1w("dralalio.launcher.key.LOCK_SCREEN_ACTION_ENABLED")
            lockScreenAction.ITHdV1g3d9psRkDIM(R.string.lock_screen_button)
            val lockNoteDescriptionEnabled =
                launcher.context().getString(R.string.lock_screen_button_summary_context_menu_action)
            lockScreenAction.IC7GpFufXOOfFu(
                if (!LockScreenManager.isActive())
                    launcher.context().formatWithAction(
                        R.string.need_lock_note,
                        R.string.lock_action, text = lockNoteDescriptionEnabled
                    )
                else
                    lockNoteDescriptionEnabled
            )
            lockScreenAction.pQWzUGpWthNZeVjVhlx(R.drawable.ic_lock_24dp)
            checkForProOnChange(
                lockScreenAction,
                R.string.lock_screen_button,
                R.string.lock_screen_button_summary_context_menu_action
            )
            screenBuilder.FGgyjYGLenoiycNPPuLjVDQv(lockScreenAction)
        }

        val googleButton = gcjCJ7xhH70RZt5ezP1w("dralalio.launcher.key.GOOGLE_BUTTON")
        googleButton.ITHdV1g3d9psRkDIM(R.string.google_double_tap_preference)
        googleButton.HgYHJJmHBdBhW6FpbiLg1iOx(R.string.google_double_tap_preference_summary)
        googleButton.EXTi5zaHt1Cm55696Kf { _, _, newValue ->
            if (newValue) {
                launcher.dialogManager().show { GoogleButtonDialog(it) }
            }
            val preferenceName = if (newValue) "google_button_enabled" else "google_button_disabled"
            launcher.eventLogger().logEvent(preferenceName)
            true
        }
        screenBuilder.FGgyjYGLenoiycNPPuLjVDQv(googleButton)

        homeSearchPref = gcjCJ7xhH70RZt5ezP1w("dralalio.launcher.key.HOME_SEARCH")
        homeSearchPref.ITHdV1g3d9psRkDIM(R.string.show_search_bar)
        homeSearchPref.HgYHJJmHBdBhW6FpbiLg1iOx(R.string.show_search_bar_summary)

        screenBuilder.FGgyjYGLenoiycNPPuLjVDQv(homeSearchPref)

        val advanced = GGMXRmbppJbqdK6("KEY_FEATURES_CATEGORY_ADVANCED")
        advanced.ITHdV1g3d9psRkDIM(R.string.advanced)
        screenBuilder.FGgyjYGLenoiycNPPuLjVDQv(advanced)

        val mediaCategory = PreferenceItem("KEY_EDIT_MEDIA")
        mediaCategory.ITHdV1g3d9psRkDIM(R.string.media_platforms)
        mediaCategory.HgYHJJmHBdBhW6FpbiLg1iOx(R.string.media_platforms_summary)
        mediaCategory.pQWzUGpWthNZeVjVhlx(R.drawable.ic_play_arrow_24dp)
        checkForProOnClick(mediaCategory, R.string.media_platforms, R.string.media_platforms_summary) {
            launcher.navigator().openPage(
                MediaCategoryPage(
                    launcher
                )
            )
            openSettings()
        }

        screenBuilder.FGgyjYGLenoiycNPPuLjVDQv(mediaCategory)

        advancedSection.createItem(screenBuilder)

        val showMostUsedApps = gcjCJ7xhH70RZt5ezP1w("dralalio.launcher.key.SHOW_MOST_USED_APPS")
        showMostUsedApps.gQ1eflyMNE0sPNnG2(true)
        showMostUsedApps.ITHdV1g3d9psRkDIM(R.string.show_most_used_apps)
        showMostUsedApps.HgYHJJmHBdBhW6FpbiLg1iOx(if (valueCentric) R.string.show_most_used_apps_summary else R.string.show_most_used_apps_summary_non_value_centric)
        showMostUsedApps.C7W1ss3gsD3nu { _, _ ->
            launcher.mostUsedApps().refresh()
            false
        }
        screenBuilder.FGgyjYGLenoiycNPPuLjVDQv(showMostUsedApps)

        val smartSort = gcjCJ7xhH70RZt5ezP1w("dralalio.launcher.key.SMART_SORT")
        smartSort.gQ1eflyMNE0sPNnG2(true)
        smartSort.ITHdV1g3d9psRkDIM(R.string.personal_sortation)
        smartSort.HgYHJJmHBdBhW6FpbiLg1iOx(if (valueCentric) R.string.personal_sortation_summary else R.string.personal_sortation_summary_non_value_centric)
        smartSort.C7W1ss3gsD3nu { _, _ ->
            launcher.appSorter().resort()
            false
        }
        screenBuilder.FGgyjYGLenoiycNPPuLjVDQv(smartSort)

        val featuresCategoryMore = GGMXRmbppJbqdK6("KEY_FEATURES_CATEGORY_TIPS")
        featuresCategoryMore.ITHdV1g3d9psRkDIM(R.string.more)
        screenBuilder.FGgyjYGLenoiycNPPuLjVDQv(featuresCategoryMore)

        if (FeatureFlags.gestureNavigationAvailable) {
            val gestureNavigation = PreferenceItem("KEY_GESTURE_NAVIGATION")
            gestureNavigation.ITHdV1g3d9psRkDIM(R.string.gesture_navigation_title)
            gestureNavigation.pQWzUGpWthNZeVjVhlx(R.drawable.ic_navigate_24dp)
            gestureNavigation.C7W1ss3gsD3nu { _, _ ->
                launcher.dialogManager().show { GestureNavigationDialog(it) }
                false
            }
            screenBuilder.FGgyjYGLenoiycNPPuLjVDQv(gestureNavigation)
        }

        val fixFolderReplacement = PreferenceItem("KEY_FOLDER_REPLACEMENT")
        fixFolderReplacement.ITHdV1g3d9psRkDIM(R.string.fix_folder_replacement_action)
        fixFolderReplacement.pQWzUGpWthNZeVjVhlx(R.drawable.ic_replay_24dp)
        fixFolderReplacement.C7W1ss3gsD3nu { _, _ ->
            IntentUtilsHelper.openUrl(launcher.context(), "https://help.app.example/article/38-folders")
            false
        }
        screenBuilder.FGgyjYGLenoiycNPPuLjVDQv(fixFolderReplacement)

        val multipleWidgets = PreferenceItem("KEY_MULTIPLE_WIDGETS")
        multipleWidgets.ITHdV1g3d9psRkDIM(R.string.multiple_widgets_action)
        multipleWidgets.pQWzUGpWthNZeVjVhlx(R.drawable.ic_multiple_widgets_24dp)
        multipleWidgets.C7W1ss3gsD3nu { _, _ ->
            IntentUtilsHelper.openUrl(launcher.context(), "https://help.app.example/article/41-adding-multiple-widgets")
            false
        }
        screenBuilder.FGgyjYGLenoiycNPPuLjVDQv(multipleWidgets)

        return screenBuilder.HQMmFchOmFIBEEKhBux5XYxKYQBXL().also {
            builder.FGgyjYGLenoiycNPPuLjVDQv(it)
        }
    }

    override fun onAttach() {
        super.onAttach()
        updateNotificationDots()
    }

    override val children: List<KeyScreenBase>
        get() = listOf(
            atAGlanceSettings,
            advancedSection,
        )

    override val title: String
        get() = "pref_screen_features"

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
        super.onSharedPreferenceChanged(sharedPreferences, key)
        when (key) {
            "dralalio.launcher.key.NOTIFICATION_DOTS" -> {
                updateNotificationDots()
            }

            "dralalio.launcher.key.HOME_SEARCH" -> {
                val newValue = prefs.getBoolean(key, false)
                if (homeSearchPref.SvYobq5Vjt47bkqcLd() != newValue) {
                    homeSearchPref.kGZfNSVhkmOI(newValue)
                }
            }
        }
    }

    companion object {
        private const val KEY = "KEY_SCREEN_FEATURE"
    }
}
