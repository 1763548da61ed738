package app.purchase

/**
 * The actions of an item's details list (ItemListAdapter calls them `ItemType`). [DetailStringMapper] names the ones
 * whose use is logged (EventLogger.logTrackedEvent).
 * In their order on the sheet: those after [MORE] show once the user taps it.
 */
enum class DetailType {
    NIAGARA_BUTTON_TAP_ACTION,
    NIAGARA_BUTTON_SWIPE_UP_ACTION,
    NIAGARA_BUTTON_ICON_TYPE,
    OPEN_SETTINGS,
    OPEN_PRO_SCREEN,
    SHORTCUT_ADD,
    SESAME_SHORTCUT_ADD,
    INSTALL,
    REMOVE_UNINSTALLED,
    WIDGET_RESIZE,
    WIDGET_FILL_SCREEN,
    WIDGET_REPLACE_CLOCK,
    WIDGET_REPLACE,
    WIDGET_REMOVE,
    DEFAULT_CLOCK,
    EDIT_ICON_OR_NAME,
    FAVORITES_ADD,
    FAVORITES_ADD_FROM_BLACKLIST,
    FAVORITES_EDIT,
    BL_ADD,
    BL_REMOVE,
    BL_REMOVE_FOLDER,
    FOLDER_REMOVE,
    SHORTCUT_REMOVE,
    MEDIA_EXPANDED,
    MEDIA_COLLAPSED,
    UNINSTALL,
    NO_UNINSTALL,
    CALENDAR_LAUNCH_TIP,
    MORE,
    EXPANDED_DIVIDER,
    EXPANDED_BL_ADD,
    SUGGESTIONS_REMOVE,
    SUGGESTIONS_ADD,
    USAGE_STATS,
}
