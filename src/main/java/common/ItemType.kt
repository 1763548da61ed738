package common

/** What kind of home item a row stands for: [NONE] for a plain item row, [WIDGET] for a widget. */
enum class ItemType {
    NONE,
    WIDGET
}
