package app.purchase

import dralalio.launcher.core.LauncherHost

/** Typed settings of the home list's pages (the host's `settings`); [prefs] reads and writes them. */
class LauncherSettings(private val host: LauncherHost) {
    val prefs = HomePrefs(host)

    /** The user chose an icon size above the default one. */
    fun isLargeIconsEnabled(): Boolean {
        val default = host.iconManager.getDefaultIconSizeType()
        return host.preferences.getInt("dralalio.launcher.key.ICON_SIZE_TYPE", default) > default
    }

    /**
     * The number of calendars whose events are shown: the device's calendars less those the user filtered out in the
     * calendar picker (CALENDAR_ID_FILTER holds the hidden ids). Events keep their calendar's colour only when more
     * than one is shown; 0 without the calendar permission.
     */
    fun getCalendarFilterCount(): Int = host.calendarManager.countDisplayedCalendars()

    /** Opens the launcher settings, where the clock card's settings are (a tap on the clock card). */
    fun openClockSettings() {
        (host.activity as? dralalio.launcher.ui.HomeActivity)?.openSettings()
    }

    /** Opens the favorites editor on the home list (after an app was added to the favorites, or to edit them). */
    fun apply() {
        host.homeController.openPage(FavoritesPage(host))
    }

    /** Opens the picker of the floating button's action stored under [key] (FAB_TAP_ACTION or FAB_SWIPE_ACTION). */
    fun setString(key: String) {
        host.homeController.onKeyChanged(key)
    }

    /** The clock card shows its clock (SHOW_CLOCK), so the user may hide it: its long press is its own. */
    fun canRemoveClock(): Boolean = host.preferences.getBoolean("dralalio.launcher.key.SHOW_CLOCK", true)

    class HomePrefs(private val host: LauncherHost) {

        /**
         * The apps the user picked as media platforms (MediaCategoryPage), in the order they were picked: the default
         * feed 1 ("Media", `dataSource.hidden`); those an earlier version kept in the preferences move into it.
         */
        fun mediaFileClassification(): List<ItemInfo> {
            val old = host.preferences.getString(MEDIA_PLATFORMS, null)
                ?.split(',')
                ?.mapNotNull { it.toIntOrNull() }
                ?.mapNotNull { host.itemModel.makeItem(ItemInfoId.fromPacked(it)) }
            if (old != null) {
                host.dataSource.hidden.addItems(old)
                host.preferences.edit().remove(MEDIA_PLATFORMS).apply()
            }
            return host.dataSource.hidden.items
        }

        /** Stores [items] as the media platforms (the Feed table's feed 1). */
        fun updateMediaFileClassification(items: List<ItemInfo>) {
            host.dataSource.hidden.replace(items)
        }

        private companion object {
            const val MEDIA_PLATFORMS = "dralalio.launcher.key.MEDIA_PLATFORMS"
        }
    }

    /** The theme of the launcher's sheet activities (AddItemActivity): translucent, black when black is the dark theme. */
    val themeRes: Int
        get() = if (host.themingManager.themeResId == dralalio.launcher.R.style.AppTheme_Black) dralalio.launcher.R.style.AppTheme_Sheet_Black else dralalio.launcher.R.style.AppTheme_Sheet
}
