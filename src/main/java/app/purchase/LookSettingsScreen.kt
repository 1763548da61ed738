/*
 * Builds the "look" settings subpage, wiring each item to a launcher manager (icon packs, icon
 * sizes and shapes, fonts, wallpaper, appearance, scrollbar, home controller). Items whose
 * summaries depend on stored settings are kept in nullable fields, filled once by createItem and
 * refreshed later by onSharedPreferenceChanged. Keys changed through this page, or reported by the
 * preference callback, are added to a shared changedKeys tracker that outside code reads through
 * getChangedKeys. createItem has to run before any dark-text, dark-background, icon-pack-label or
 * font key change arrives, because those handlers dereference the fields with !!.
 */
package app.purchase

import de.Maxr1998.modernpreferences.preferences.SwitchPreference
import de.Maxr1998.modernpreferences.preferences.TwoStatePreference
import dralalio.launcher.R

import android.content.SharedPreferences
import dralalio.launcher.core.LauncherHost
import android.app.Activity
import java.lang.ref.WeakReference
import dralalio.launcher.settings.Settings
import app.purchase.ChangedKeysLiveData as ChangedKeyTracker
import dralalio.launcher.util.FeatureFlags
import dralalio.launcher.util.UrlUtil
import de.Maxr1998.modernpreferences.preferences.SeekBarPreference
import de.Maxr1998.modernpreferences.PreferenceScreen as PreferencePage
import kotlinx.coroutines.launch

class LookSettingsScreen(launcherHost: LauncherHost) : KeyScreenBase(launcherHost, "KEY_SCREEN_LOOK") {

    override val title = "pref_screen_look"
    /**
     * Hands page presentation to a LookSettingsFragment built from the given settings and entry,
     * while createItem below builds the preference tree itself.
     */
    override fun createPreference(settings: Settings, entry: PagePresenter.PageEntry): PagePresenter {
        return LookSettingsFragment(settings, entry)
    }

    /**
     * Each of these stays null until createItem assigns it. iconShapePref stays null for good when
     * the icon-shape feature flag is off.
     */
    private var iconPackPref: PreferenceItem? = null
    private var darkTextPref: PreferenceItem? = null
    private var fontPref: PreferenceItem? = null
    private var iconShapePref: PreferenceItem? = null
    private var backgroundColorPref: PreferenceItem? = null

    /**
     * Changes from several sources (the icon size seek bar, the label switch, preference
     * callbacks) land here. Some of them are collapsed to one key, so the tracker records which
     * setting group changed, not the exact key.
     */
    private val changedKeys: ChangedKeyTracker<String> = ChangedKeyTracker()
    fun getChangedKeys(): ChangedKeyTracker<String> {
        return changedKeys
    }

    /**
     * Requires createItem to have run first, since the !! throws while darkTextPref is still null.
     * The summary comes from the appearance helper and requestRebind redraws the row.
     */
    private fun updateDarkTextMode() {
        val pref = darkTextPref!!
        pref.setSummary(launcher.appearance.getDarkTextSummary())
        pref.requestRebind()
    }

    /**
     * Has the same precondition as updateDarkTextMode, with backgroundColorPref assigned in
     * createItem.
     */
    private fun updateDarkBackgroundMode() {
        val pref = backgroundColorPref!!
        pref.setSummary(launcher.appearance.getDarkBackgroundSummary())
        pref.requestRebind()
    }

    /**
     * Reads the label from the icon pack manager each time, so it reflects the latest stored value
     * when called from the preference callback.
     */
    private fun updateIconPackLabel() {
        val pref = iconPackPref!!
        val iconPacks = launcher.iconPacks
        pref.setSummary(iconPacks.getIconPackLabel())
        pref.requestRebind()
    }

    /**
     * The subpage is built hidden through setVisible(false), attached to parent and also returned.
     * The valueCentric flag selects which summary string the page shows.
     */
    override fun createItem(parent: PreferencePage.Builder): PreferencePage {
        val builder = PreferencePage.Builder(parent, key)
            .setTitle(R.string.pref_title_look)
            .setSummary(if (valueCentric) R.string.pref_desc_look_valufy else R.string.pref_desc_look)
            .setIcon(R.drawable.style)
            .setVisible(false)

        // Icon pack
        val iconPackItem = PreferenceItem("KEY_ICON_PACK")
            .setTitle(R.string.label_icon_packs)
            .setIcon(R.drawable.icon_pack_settings)
            .setClickListener { _, _ -> launcher.iconPacks.showPicker();false }
        builder.addItem(iconPackItem)
        iconPackPref = iconPackItem

        // Icon shape
        if (FeatureFlags.iconShapeEnabled) {
            val iconShapeItem = PreferenceItem("KEY_ICON_SHAPE")
                .setTitle(R.string.pref_title_icon_shape)
                .setSummaryRes(launcher.iconManager.currentShapeResId)
                .setIcon(R.drawable.shape)
                .setClickListener { _, _ -> launcher.iconManager.showIconShapeDialog(launcher);false }
            builder.addItem(iconShapeItem)
            iconShapePref = iconShapeItem
        }

        // Icon size
        val iconSizePref = SeekBarPreference("dralalio.launcher.key.ICON_SIZE_TYPE").apply {
            setTitle(R.string.label_icon_size)
            setIcon(R.drawable.size)
            min = (-1)
            max = (6)
            default = (launcher.iconManager.getDefaultIconSizeType())
            // Shows the raw integer, so position -1 reads "-1" rather than a named size.
            formatter = { size -> size.toString() }
            seekListener = SeekBarPreference.OnSeekListener { _, _, size ->
                launcher.iconManager.setIconSizeType(size)
                launcher.homeController.refresh()
                changedKeys.add("dralalio.launcher.key.ICON_SIZE_TYPE")
                launcher.eventLogger.logEvent("pref_icon_size")
                true
            }
        }
        builder.addItem(iconSizePref)

        // Font
        val fontItem = PreferenceItem("KEY_CHANGE_FONT")
            .setTitle(R.string.label_fonts)
            .setIcon(R.drawable.font_add)
            .setSummary(launcher.fontManager.fontName)
            .setClickListener { _, _ -> launcher.fontManager.showFontDialog(launcher);false }
        builder.addItem(fontItem)
        fontPref = fontItem

        // Wallpaper
        val wallpaperItem = PreferenceItem("KEY_CHANGE_WALLPAPER")
            .setTitle(R.string.pref_title_wallpaper)
            .setIcon(R.drawable.wallpaper)
            .setClickListener { _, holder ->
                val view = holder.containerView
                launcher.eventLogger.logEvent("menu_open_wallpaper")
                launcher.appearance.openWallpaperPicker(view)
                false
            }
        builder.addItem(wallpaperItem)

        // Wallpaper folder
        val wallpaperFolderItem = PreferenceItem("KEY_WALLPAPER_FOLDER")
            .setTitle(R.string.pref_title_wallpaper_folder)
            .setClickListener { _, holder ->
                val view = holder.containerView
                // Opens a URL taken from a string resource, anchored to the tapped row's view.
                UrlUtil.openUrlResource(context, R.string.bits_wallpaper_uri, view)
                launcher.eventLogger.logEvent("pref_wp_folder")
                false
            }
        builder.addItem(wallpaperFolderItem)

        // Status bar
        val statusBarPref = SwitchPreference("dralalio.launcher.key.HIDE_STATUS_BAR")
            .setTitle(R.string.pref_title_show_status_bar)

        // Toggling this switch goes through onCheckedChangeRequirePro with the switch's own title
        // string.
        statusBarPref.onCheckedChangeRequirePro(R.string.pref_title_show_status_bar)
        builder.addItem(statusBarPref)

        // Hide scrollbar
        val hideScrollbarPref = SwitchPreference("dralalio.launcher.key.HIDE_SCROLLBAR_IN_HOME").apply {
            setTitle(R.string.hide_scrollbar_title)
            setSummaryRes(R.string.hide_scrollbar_desc)
            // The checked state goes straight to the scrollbar presenter. Unlike the label switch,
            // no key is added to changedKeys here.
            checkedChangeListener = TwoStatePreference.OnCheckedChangeListener { _, _, checked ->
                launcher.scrollbarPresenter.setHideInHome(checked)
                true
            }
        }
        builder.addItem(hideScrollbarPref)

        // Show/hide labels
        val showLabels = if (valueCentric) R.string.pref_show_labels else R.string.hide_icons_title
        val showLabelsDesc = if (valueCentric) R.string.pref_desc_show_labels else R.string.hide_icons_desc
        val hideLabelsPref = SwitchPreference("dralalio.launcher.key.HIDE_DESKTOP_LABELS")
            .setTitle(showLabels)
            .setSummaryRes(showLabelsDesc)
            .setClickListener { p, _ ->
                launcher.homeController.setHideDesktopLabels((p as TwoStatePreference).checked)
                changedKeys.add("dralalio.launcher.key.HIDE_DESKTOP_LABELS")
                false
            }
        builder.addItem(hideLabelsPref)

        // Background color
        val backgroundItem = PreferenceItem("KEY_BACKGROUND_COLOR_MODE")
            .setTitle(R.string.pref_title_background)
            .setClickListener { _, _ ->
                launcher.appearance.setActivityReference(WeakReference<Activity>(launcher.activity))
                false
            }
        builder.addItem(backgroundItem)
        backgroundColorPref = backgroundItem

        // Text color
        val textColorItem = PreferenceItem("KEY_TEXT_COLOR_MODE")
            .setTitle(R.string.pref_title_text)
            .setClickListener { _, _ ->
                launcher.appearance.toggleTextColorMode()
                false
            }
        builder.addItem(textColorItem)
        darkTextPref = textColorItem

        // These must come after the field assignments above, because each update dereferences its
        // field with !!.
        updateIconPackLabel()
        updateDarkBackgroundMode()
        updateDarkTextMode()

        val screen = builder.build()
        parent.addItem(screen)
        return screen
    }

    override fun onSharedPreferenceChanged(preferences: SharedPreferences, key: String?) {
        // The base class handles the key first; only the keys listed below add work here, and any
        // other key falls through.
        super.onSharedPreferenceChanged(preferences, key)
        when (key) {
            "dralalio.launcher.key.DARK_TEXT_MODE" -> {
                updateDarkTextMode()
                changedKeys.add("dralalio.launcher.key.DARK_TEXT_MODE")
            }
            "dralalio.launcher.key.DARK_BACKGROUND_MODE", "dralalio.launcher.key.USE_BLACK_AS_DARK_THEME" -> {
                updateDarkBackgroundMode()
            }
            "dralalio.launcher.key.ICON_PACK_LABEL" -> {
                updateIconPackLabel()
            }
            "dralalio.launcher.key.ICON_PACK_PACKAGE" -> changedKeys.add("dralalio.launcher.key.ICON_PACK_PACKAGE")
            "dralalio.launcher.key.FONT_TYPE", "dralalio.launcher.key.CUSTOM_FONT_FILE_NAME", "dralalio.launcher.key.CUSTOM_FONT_USE_HYBRID_MODE" -> {
                fontPref!!.also {
                    it.setSummary(launcher.fontManager.fontName)
                    changedKeys.add("dralalio.launcher.key.FONT_TYPE")
                }
            }
            "dralalio.launcher.key.ICON_SHAPE" -> {
                // Uses a safe call because the shape row is absent when the feature flag is off,
                // yet the key is still recorded.
                iconShapePref?.also { it.setSummaryRes(launcher.iconManager.currentShapeResId);it.requestRebind() }
                // The change is recorded from a coroutine on the launcher's scope
                launcher.launch { changedKeys.add("dralalio.launcher.key.ICON_SHAPE") }
            }
        }
    }
}
