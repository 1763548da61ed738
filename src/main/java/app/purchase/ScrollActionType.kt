package app.purchase

/**
 * Actions that gestures on the home list ask of the list and the window around it.
 */
enum class ScrollActionType {
    LAUNCH_SETTINGS,
    SCROLL_TO_TOP,
    SMOOTH_SCROLL_TO_TOP,
    SCROLL_TO_ITEM_INFO,
    SCROLL_CANCEL,
    SCROLL_RECYCLER_VIEW_CANCEL,
    BLOCK_TOUCH_INTERCEPTION,
    ALLOW_TOUCH_INTERCEPTION,
    PEEK_STATUS_BAR,
    HIDE_STATUS_BAR,
}
