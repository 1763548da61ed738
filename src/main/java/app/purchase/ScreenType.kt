package app.purchase

/**
 * The kinds of screen the home list can show; the home controller switches only between screens of different types.
 */
enum class ScreenType {
    EMPTY,
    HOME,
    FAB,
    /** All items in title order with their scrollbar sections, reached from the scrollbar (DragHelper). */
    DRAWER,
    SEARCH,
    MEDIA,
    ADD_TO_FAVORITES,
    BLACKLIST_ADD,
    CUSTOM_ICON,
    CUSTOM_ICON_SEARCH,
    SHORTCUT_PREVIEW,
    WIDGET_PREVIEW_PRIMARY,
    WIDGET_PREVIEW_SECONDARY,
    /** The "edit leisure" picker (EditLeisurePage). */
    LEISURE,
    /** The apps of a Tasker/Locale profile (ProfileEditScreen). */
    PROFILE_EDIT,
}
